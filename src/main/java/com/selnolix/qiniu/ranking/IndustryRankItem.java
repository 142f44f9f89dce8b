/*
 * Represents one industry in a ranking list: an id, a display name and a change fraction.
 * parseList maps each element of data.RankingItems to one item, filling the id from "key", and the
 * display methods read the fraction to give percent text and a trend sign.
 */
package com.selnolix.qiniu.ranking;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 行业 Entry
public class IndustryRankItem {
    private String industryId;
    private String name;
    private double percent = 0;

    public String getIndustryId() {
        return industryId;
    }

    public void setIndustryId(String mIndustryID) {
        this.industryId = mIndustryID;
    }

    public String getName() {
        return name;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public void setPercent(double mPercent) {
        this.percent = mPercent;
    }

    /**
     * The fraction becomes a two-decimal percent, with "+" only when positive; 0.052 gives
     * "+5.20%".
     */
    public String getPercentText() {
        String symbol = "";
        DecimalFormat df = new DecimalFormat("0.00");
        if (percent > 0.0) {
            symbol = "+";
        }
        return symbol + df.format(percent * 100.0) + "%";
    }

    /**
     * Gives 1, -1 or 0 by the sign of percent, so a caller can pick a rise or fall style.
     */
    public int getTrend() {
        int ret = 0;
        if (percent > 0.0) {
            ret = 1;
        } else if (percent < 0.0) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Entries are read with throwing getters, so one malformed element fails the whole call with
     * JSONException. An empty array gives an empty list.
     */
    public static List<IndustryRankItem> parseList(JSONObject response) throws JSONException {
        List<IndustryRankItem> topicInfos = new ArrayList<IndustryRankItem>();
        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("RankingItems");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject dataIndexJSON = jsonArray.getJSONObject(i);
            IndustryRankItem item = new IndustryRankItem();
            item.setIndustryId(dataIndexJSON.getString("key"));
            item.setName(dataIndexJSON.getString("name"));
            item.setPercent(dataIndexJSON.getDouble("val"));
            topicInfos.add(item);
        }

        return topicInfos;
    }
}
