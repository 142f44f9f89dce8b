/*
 * Reads a two-part response into a list of exactly two MarginTopicInfo objects. The first comes
 * from data.Topic and carries a funds id, a name and a change fraction. The second comes from
 * data.Rzrq and holds only its date. Callers tell the two apart by position.
 */
package com.selnolix.qiniu.ranking;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarginTopicInfo {
    private String fundsId;
    private String name;
    private Double range = 0.0;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public void setFundsId(String mFundsID) {
        this.fundsId = mFundsID;
    }

    public void setRange(Double mRang) {
        this.range = mRang;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String mDate) {
        this.date = mDate;
    }

    /**
     * The range is a fraction, so 0.018 gives "+1.80%". The date-only second element keeps its
     * default 0.0 and gives "0.00%".
     */
    public String getRangeText() {
        String symbol = "";
        DecimalFormat df = new DecimalFormat("0.00");
        if (range > 0.0) {
            symbol = "+";
        }
        return symbol + df.format(range * 100.0) + "%";
    }

    /**
     * All fields are read with throwing getters, so if either the "Topic" or the "Rzrq" object is
     * missing or incomplete, the call throws and no list is returned.
     */
    public static List<MarginTopicInfo> parseList(JSONObject response) throws JSONException {
        List<MarginTopicInfo> stockIndexes = new ArrayList<MarginTopicInfo>();
        JSONObject data = response.getJSONObject("data");
        JSONObject jsonTopic = data.getJSONObject("Topic");
        JSONObject jsonRZRQ = data.getJSONObject("Rzrq");


        MarginTopicInfo itemTopic = new MarginTopicInfo();
        itemTopic.setFundsId(jsonTopic.getString("FundsId"));
        itemTopic.setName(jsonTopic.getString("Name"));
        itemTopic.setRange(jsonTopic.getDouble("Range"));
        stockIndexes.add(itemTopic);

        // The second element carries only the date. Its name and funds id stay null.
        MarginTopicInfo itemRZRQ = new MarginTopicInfo();
        itemRZRQ.setDate(jsonRZRQ.getString("Date"));
        stockIndexes.add(itemRZRQ);

        return stockIndexes;
    }
}
