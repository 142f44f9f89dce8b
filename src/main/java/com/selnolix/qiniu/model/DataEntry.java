package com.selnolix.qiniu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 维度数据: one figure of a stock's dimension ({"key","title","value","param","type"}), or one point of a
 * dimension line (the dimensionLine answer {"data":{"code","type","title","desc","points":[[time, value]]}}).
 */
public class DataEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private String key;
	private String title;
	private float value;
	private String param;
	private String type;
	private long time;

	static DataEntry parse(JSONObject json) {
		DataEntry entry = new DataEntry();
		entry.key = json.optString("key");
		entry.title = json.optString("title");
		entry.value = (float) json.optDouble("value", 0);
		entry.param = json.optString("param");
		entry.type = json.optString("type");
		return entry;
	}

	/** The points of a dimension line answer, oldest first; none for an answer without them. */
	public static ArrayList<DataEntry> parseList(JSONObject json) {
		ArrayList<DataEntry> list = new ArrayList<DataEntry>();
		JSONObject data = json.optJSONObject("data");
		JSONArray points = data == null ? null : data.optJSONArray("points");
		for (int i = 0; points != null && i < points.length(); i++) {
			DataEntry entry = new DataEntry();
			entry.title = data.optString("title");
			entry.type = data.optString("type");
			entry.time = points.optJSONArray(i).optLong(0);
			entry.value = (float) points.optJSONArray(i).optDouble(1, 0);
			list.add(entry);
		}
		return list;
	}

	/** The points of the stock's dimension line; none when the answer is another stock's. */
	public static ArrayList<DataEntry> parseCompareList(JSONObject json, String stockCode) {
		JSONObject data = json.optJSONObject("data");
		if (data == null || !stockCode.equals(data.optString("code"))) {
			return new ArrayList<DataEntry>();
		}
		return parseList(json);
	}

	static ArrayList<DataEntry> parseEntries(JSONArray array) throws JSONException {
		ArrayList<DataEntry> list = new ArrayList<DataEntry>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(parse(array.getJSONObject(i)));
		}
		return list;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public float getValue() {
		return value;
	}

	public String getParam() {
		return param;
	}

	/** The type of figure, which the dimension line call takes. */
	public String getDimensionType() {
		return type;
	}

	public long getTime() {
		return time;
	}
}
