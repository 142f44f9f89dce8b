/*
 * Turns the server's topic-quote JSON into TopicInfo objects, as an ordered list or keyed by topic
 * id, and formats each topic's average change for display. parseTopicMap builds on parseList, so
 * both reject the same input.
 */
package com.selnolix.qiniu.model.topic;

import com.selnolix.qiniu.model.StockTradeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 题材行情: a topic with its average change and its leading stock. JSON: {"topics":[{"id","name","percent" (average
 * change of its stocks, %),"stock": quote of the leading stock (see {@link StockTradeInfo})}]}.
 */
public class TopicInfo {
	private String id;
	private String name;
	private float percent;
	private StockTradeInfo stockInfo;

	public static List<TopicInfo> parseList(JSONObject json) throws JSONException {
		List<TopicInfo> list = new ArrayList<TopicInfo>();
		// A missing "topics" array throws and fails the whole parse; of the item fields, only "id"
		// is required, and the others fall back to defaults.
		JSONArray topics = json.getJSONArray("topics");
		for (int i = 0; i < topics.length(); i++) {
			JSONObject item = topics.getJSONObject(i);
			TopicInfo info = new TopicInfo();
			info.id = item.getString("id");
			info.name = item.optString("name");
			info.percent = (float) item.optDouble("percent", 0);
			info.stockInfo = StockTradeInfo.fromJson(item.optJSONObject("stock"));
			list.add(info);
		}
		return list;
	}

	public static Map<String, TopicInfo> parseTopicMap(JSONObject json) throws JSONException {
		Map<String, TopicInfo> map = new HashMap<String, TopicInfo>();
		for (TopicInfo info : parseList(json)) {
			// When two entries share an id, the later one replaces the earlier.
			map.put(info.id, info);
		}
		return map;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRiseInfo() {
		// Rounds to hundredths of a percent first, so 0.004 counts as flat (0) while 0.006 counts
		// as rising (1).
		return Long.compare(Math.round(percent * 100), 0);
	}

	public String getPercentText() {
		// Only a positive value gets a "+"; for example, 1.5 gives "+1.50%".
		return (getRiseInfo() > 0 ? "+" : "") + String.format("%.2f", percent) + "%";
	}

	public StockTradeInfo getStockInfo() {
		return stockInfo;
	}
}
