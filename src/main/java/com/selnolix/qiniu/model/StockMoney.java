package com.selnolix.qiniu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 资金流向: a day's money in and out of a stock. JSON: {"today":{"date" (ms),"mainIn","mainOut","minorIn",
 * "minorOut"} (yuan),"days":[{"date" (ms),"value" (主力净流入, 亿元)}] (oldest first)}.
 */
public class StockMoney {
	private long date;
	private double mainIn;
	private double mainOut;
	private double minorIn;
	private double minorOut;
	private double regulationValue;

	/** Today's flow of a moneyFlow answer. */
	public static StockMoney parse(JSONObject json) throws JSONException {
		JSONObject today = json.getJSONObject("today");
		StockMoney money = new StockMoney();
		money.date = today.optLong("date");
		money.mainIn = today.optDouble("mainIn", 0);
		money.mainOut = today.optDouble("mainOut", 0);
		money.minorIn = today.optDouble("minorIn", 0);
		money.minorOut = today.optDouble("minorOut", 0);
		money.regulationValue = (money.mainIn - money.mainOut) / 100000000d;
		return money;
	}

	/** The days' net inflows of a moneyFlow answer. */
	public static ArrayList<StockMoney> parseList(JSONObject json) throws JSONException {
		ArrayList<StockMoney> list = new ArrayList<StockMoney>();
		JSONArray days = json.getJSONArray("days");
		for (int i = 0; i < days.length(); i++) {
			StockMoney money = new StockMoney();
			money.date = days.getJSONObject(i).optLong("date");
			money.regulationValue = days.getJSONObject(i).optDouble("value", 0);
			list.add(money);
		}
		return list;
	}

	public long getDate() {
		return date;
	}

	public double getMainIn() {
		return mainIn;
	}

	public double getMainOut() {
		return mainOut;
	}

	public double getMinorIn() {
		return minorIn;
	}

	public double getMinorOut() {
		return minorOut;
	}

	/** 主力净流入, 亿元. */
	public double getRegulationValue() {
		return regulationValue;
	}
}
