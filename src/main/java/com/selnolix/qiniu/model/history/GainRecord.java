package com.selnolix.qiniu.model.history;

/**
 * 收益点: the cumulative gain (a fraction, 0.05 for 5%) at a day's time (ms).
 */
public class GainRecord implements java.io.Serializable {
	private final long time;
	private final float gain;

	public GainRecord(long time, float gain) {
		this.time = time;
		this.gain = gain;
	}

	public long getTime() {
		return time;
	}

	public float getGain() {
		return gain;
	}

	/** 净值: the value of 1 put in at the start. */
	public String getValue() {
		return String.format("%.4f", 1 + gain);
	}
}
