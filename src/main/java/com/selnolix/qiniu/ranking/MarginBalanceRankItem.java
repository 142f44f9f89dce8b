/*
 * Builds the margin-balance ranking: parseList walks data.RankingItems and attaches to each item
 * the quote found under its key in data.quotations. It also attaches one MarketStatus parsed once
 * from data.MarketStatus. The value is shown as a plain number of 亿元 with two decimals. parseItem
 * can also be called alone when a caller already has the quotations object and the market status.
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

//融资余额 Entry
public class MarginBalanceRankItem {
    private String key;
    private String name;
    private String time;
    private double value = 0;
    private StockTradeInfo tradeInfo;
    private MarketStatus marketStatus;

    public MarginBalanceRankItem() {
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

    public void setValue(Double mPercent) {
        this.value = mPercent;
    }

    public void setMarketStatus(MarketStatus marketStatus) {
        this.marketStatus = marketStatus;
    }

    /**
     * The value is not rescaled, so 123.456 displays as "123.46亿元".
     */
    public String getValueText() {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(value) + "亿元";
    }

    /**
     * Declared as Object, but the result is always a List of these items in array order. The
     * market status is parsed once and shared by every item.
     */
    public static Object parseList(JSONObject jsonObject) throws JSONException {
        List<MarginBalanceRankItem> itemsRZ = new ArrayList<MarginBalanceRankItem>();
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
     * The optString and optDouble fields tolerate gaps, but "key" is read again with getString.
     * The matching quote must exist in quotations, or JSONException is thrown and no item is
     * returned.
     */
    public static MarginBalanceRankItem parseItem(JSONObject perItem, JSONObject quotations, MarketStatus marketStatus)
            throws JSONException {
        MarginBalanceRankItem item = new MarginBalanceRankItem();
        item.setTime(perItem.optString("time"));
        item.setKey(perItem.optString("key"));
        item.setValue(perItem.optDouble("val"));
        item.setName(perItem.optString("name"));
        item.setMarketStatus(marketStatus);
        item.setTradeInfo(StockTradeInfo.fromJson(quotations.getJSONObject(perItem.getString("key"))));
        return item;
    }
}
