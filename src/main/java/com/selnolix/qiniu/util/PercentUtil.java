package com.selnolix.qiniu.util;

/**
 * 百分比换算 for progress bars.
 */
public class PercentUtil {

	/** A fraction in units of 1/scale, rounded: 0.25 at 10000 is 2500. */
	public static int toScaledInt(float value, int scale) {
		return Math.round(value * scale);
	}
}
