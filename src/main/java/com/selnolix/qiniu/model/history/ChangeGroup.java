/*
 * Turns one adjustment's JSON object into its time and its list of position changes, one change
 * per element of "items", kept in array order.
 */
package com.selnolix.qiniu.model.history;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一次调仓: the changes of one adjustment, {"time","items":[the JSON of StockPositionChange]}.
 */
public class ChangeGroup implements Serializable {
	private long time;
	private final ArrayList<StockPositionChange> changes = new ArrayList<StockPositionChange>();

	public static ChangeGroup fromJson(JSONObject json) {
		ChangeGroup group = new ChangeGroup();
		group.time = json.optLong("time");
		JSONArray items = json.optJSONArray("items");
		// A missing or non-array "items" leaves the list empty, and a missing "time" gives 0.
		for (int i = 0; items != null && i < items.length(); i++) {
			group.changes.add(StockPositionChange.fromJson(items.optJSONObject(i)));
		}
		return group;
	}

	public long getTime() {
		return time;
	}

	public ArrayList<StockPositionChange> getChanges() {
		return changes;
	}
}
