package com.selnolix.qiniu.model.topic;

import com.selnolix.qiniu.model.history.GainRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 题材收益: the topic's cumulative gain per day and, set later, the CSI 300's over the same days. JSON:
 * {"gains":[{"time" (ms),"gain" (%)}]}, oldest first.
 */
public class GainModel {
	private ArrayList<GainRecord> gains;
	private ArrayList<Float> indexGains;
	private int days;

	/**
	 * @param days the span of the gains: 0 every day, the shown gain being today's; else the gain over the span
	 */
	public void parse(JSONObject json, int days) {
		this.days = days;
		gains = new ArrayList<GainRecord>();
		JSONArray array = json.optJSONArray("gains");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			gains.add(new GainRecord(item.optLong("time"), (float) item.optDouble("gain") / 100));
		}
	}

	public ArrayList<GainRecord> getGains() {
		return gains;
	}

	public ArrayList<Float> getIndexGains() {
		return indexGains;
	}

	public void setIndexGains(ArrayList<Float> indexGains) {
		this.indexGains = indexGains;
	}

	/** The gain of the span (today's when the span is every day), a fraction. */
	public float getTodayGain() {
		int size = gains == null ? 0 : gains.size();
		if (size == 0) {
			return 0;
		}
		float last = gains.get(size - 1).getGain();
		if (days == 0 && size > 1) {
			return (1 + last) / (1 + gains.get(size - 2).getGain()) - 1;
		}
		return last;
	}

	public String getTodayGainText() {
		float gain = getTodayGain() * 100;
		return (gain > 0 ? "+" : "") + String.format(Locale.US, "%.2f%%", gain);
	}
}
