package com.selnolix.qiniu.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 策略: a stock-picking strategy of the catalogue or of the user's strategy system. Its info from the back end:
 * {"id","name","count" (the stocks it picks now),"change" (their average change today, %)}.
 */
public class StrategyItem {
	private long id;
	private String name;
	private int count = -1;
	private double change;

	public StrategyItem(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public static StrategyItem fromJson(JSONObject json) throws JSONException {
		StrategyItem item = new StrategyItem(json.getLong("id"), json.optString("name"));
		item.count = json.optInt("count", -1);
		item.change = json.optDouble("change", 0);
		return item;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Takes the count and change of the strategy's info; null changes nothing. */
	public void setInfo(StrategyItem info) {
		if (info != null) {
			count = info.count;
			change = info.change;
		}
	}

	/** "12只 +0.53%", or "" before the info has come. */
	public String getInfoText() {
		return count < 0 ? "" : count + "只 " + (change > 0 ? "+" : "") + String.format("%.2f", change) + "%";
	}
}
