/*
 * Holds one concept's ranking entry (key, name and change fraction) and formats it for display.
 * parseList builds these from the response's data.RankingItems array, in array order.
 */
package com.selnolix.qiniu.ranking;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConceptRankItem {
    private String key;
    private String name;
    private double percent = 0.0d;

    public String getKey() {
        return key;
    }

    public void setKey(String mKey) {
        this.key = mKey;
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
     * Treats percent as a fraction, so 0.0123 gives "+1.23%". Negative values get their minus sign
     * from the formatter, and zero gets no sign.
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
     * Returns 1, -1 or 0 from the sign of the same fraction that getPercentText formats.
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
     * Uses the throwing getters, so a missing "data", "RankingItems", "key", "name" or "val"
     * aborts the whole list with JSONException rather than skipping that entry.
     */
    public static List<ConceptRankItem> parseList(JSONObject response) throws JSONException {
        List<ConceptRankItem> stockIndexes = new ArrayList<ConceptRankItem>();
        JSONArray jsonArray = response.getJSONObject("data").getJSONArray("RankingItems");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject dataIndexJSON = jsonArray.getJSONObject(i);
            ConceptRankItem item = new ConceptRankItem();
            item.setKey(dataIndexJSON.getString("key"));
            item.setName(dataIndexJSON.getString("name"));
            item.setPercent(dataIndexJSON.getDouble("val"));
            stockIndexes.add(item);
        }
        return stockIndexes;
    }
}
