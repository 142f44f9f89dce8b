/*
 * Builds the margin-ratio ranking from data.RankingItems. For each entry it looks up the stock's
 * quote in data.quotations by the entry's key, and it parses one MarketStatus from
 * data.MarketStatus that all items share. Unlike the fraction-based rankings, the value here is
 * already a percent and is shown without a sign.
 */
package com.selnolix.qiniu.ranking;

import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.MarketStatus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarginRatioRankEntry {
    private String key;
    private String name;
    private String time;
    private double percent = 0;
    private StockTradeInfo tradeInfo;
    private MarketStatus marketStatus;

    public MarginRatioRankEntry() {
    }

    public StockTradeInfo getTradeInfo() {
        return tradeInfo;
    }

    public void setTradeInfo(StockTradeInfo stockTradeInfo) {
        this.tradeInfo = stockTradeInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String mStockName) {
        this.name = mStockName;
    }

    public void setTime(String mTime) {
        this.time = mTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String mKey) {
        this.key = mKey;
    }

    public void setPercent(Double mPercent) {
        this.percent = mPercent;
    }

    public void setMarketStatus(MarketStatus marketStatus) {
        this.marketStatus = marketStatus;
    }

    /**
     * Appends "%" without multiplying by 100, so a val of 12.5 shows as "12.50%". Positive values
     * get no plus sign.
     */
    public String getPercentText() {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(percent) + "%";
    }

    /**
     * Returns a List typed as Object, so callers must cast. A missing "quotations", "RankingItems"
     * or "MarketStatus" object throws before any item is built.
     */
    public static Object parseList(JSONObject jsonObject) throws JSONException {
        List<MarginRatioRankEntry> itemsRZ = new ArrayList<MarginRatioRankEntry>();
        JSONObject data = jsonObject.getJSONObject("data");
        JSONObject quotations = data.getJSONObject("quotations");
        JSONArray rzJson = data.getJSONArray("RankingItems");
        MarketStatus marketStatus = MarketStatus.fromJson(data.getJSONObject("MarketStatus"));
        for (int i = 0; i < rzJson.length(); i++) {
            JSONObject perItem = rzJson.getJSONObject(i);
            itemsRZ.add(parseItem(perItem, quotations, marketStatus));
        }
        return itemsRZ;
    }

    /**
     * A missing "val" gives NaN through optDouble. A missing "key", or a key with no entry in
     * quotations, throws JSONException.
     */
    public static MarginRatioRankEntry parseItem(JSONObject perItem, JSONObject quotations, MarketStatus marketStatus) throws JSONException {
        MarginRatioRankEntry item = new MarginRatioRankEntry();
        item.setTime(perItem.optString("time"));
        item.setKey(perItem.optString("key"));
        item.setPercent(perItem.optDouble("val"));
        item.setName(perItem.optString("name"));
        item.setMarketStatus(marketStatus);
        item.setTradeInfo(StockTradeInfo.fromJson(quotations.getJSONObject(perItem.getString("key"))));
        return item;
    }
}
