package com.selnolix.qiniu.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 维度: a group of a stock's figures. JSON of the dimensions answer: {"dimensions":[{"key","name","desc",
 * "entries":[entry of {@link DataEntry}]}]}; the compareData answer is {"entries":[entry]}.
 */
public class DataSet {
	private String key;
	private String name;
	private String desc;
	private ArrayList<DataEntry> entries;

	public static ArrayList<DataSet> parseList(JSONObject json) {
		ArrayList<DataSet> list = new ArrayList<DataSet>();
		JSONArray array = json.optJSONArray("dimensions");
		try {
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				DataSet set = new DataSet();
				set.key = item.optString("key");
				set.name = item.optString("name");
				set.desc = item.optString("desc");
				set.entries = DataEntry.parseEntries(item.optJSONArray("entries"));
				list.add(set);
			}
		} catch (JSONException e) {
			list.clear();
		}
		return list;
	}

	/** The entries of a compareData answer by their key. */
	public static HashMap<String, DataEntry> parseEntryMap(JSONObject json) {
		HashMap<String, DataEntry> map = new HashMap<String, DataEntry>();
		try {
			for (DataEntry entry : DataEntry.parseEntries(json.optJSONArray("entries"))) {
				map.put(entry.getKey(), entry);
			}
		} catch (JSONException e) {
			map.clear();
		}
		return map;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public ArrayList<DataEntry> getEntries() {
		return entries;
	}
}
