/*
 * Models daily candles: it parses them from a K-line JSON answer, splices a cached series onto a
 * fresh one, rolls days up into weekly or monthly candles, and rescales prices across ex-dividend
 * gaps. computeAdjust must run on a day series before toForwardAdjusted or toBackwardAdjusted,
 * since those read the factor it stores. Without it every factor stays 1 and the copies equal the
 * input. group and adjust build new candles and recompute moving averages from their own closes,
 * so the answer's ma values remain only in series that went through neither. toBytes and fromBytes
 * keep a series as fixed binary records.
 */
package com.selnolix.qiniu.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * K线数据: one day's candle. JSON of the K-line answer: {"code","lines":[[time (ms), open, high, low, close,
 * preClose, volume, ma5, ma10, ma20, ma30], ...]}; a preClose other than the previous close marks an ex-dividend day.
 */
public class KLineData2 {
	private long time;
	private float open;
	private float high;
	private float low;
	private float close;
	private float preClose;
	private float volume;
	private float ma5;
	private float ma10;
	private float ma20;
	private float ma30;
	/** 复权因子, set by computeAdjust. */
	private double factor = 1;

	public long getTime() {
		return time;
	}

	public float getOpenPrice() {
		return open;
	}

	public float getHighPrice() {
		return high;
	}

	public float getLowPrice() {
		return low;
	}

	public float getClosePrice() {
		return close;
	}

	public float getPreClosePrice() {
		return preClose;
	}

	/** The day's change as a fraction of the previous close. */
	public float getRiseRate() {
		// Example: a close of 11 over a preClose of 10 gives 0.1. A preClose of 0 gives 0 instead
		// of an infinite or NaN rate.
		return preClose == 0 ? 0 : (close - preClose) / preClose;
	}

	public float getVolume() {
		return volume;
	}

	public float getMa5() {
		return ma5;
	}

	public float getMa10() {
		return ma10;
	}

	public float getMa20() {
		return ma20;
	}

	public float getMa30() {
		return ma30;
	}

	/**
	 * The candles of a K-line answer; an answer that is no JSONObject gives null.
	 */
	public static ArrayList<KLineData2> fromResponse(Object object, Context context) {
		if (!(object instanceof JSONObject)) {
			return null;
		}
		JSONArray lines = ((JSONObject) object).optJSONArray("lines");
		ArrayList<KLineData2> list = new ArrayList<KLineData2>();
		// A missing lines array gives an empty list, not null, and each value missing from a row
		// reads as 0.
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONArray line = lines.optJSONArray(i);
			KLineData2 data = new KLineData2();
			data.time = line.optLong(0);
			data.open = (float) line.optDouble(1, 0);
			data.high = (float) line.optDouble(2, 0);
			data.low = (float) line.optDouble(3, 0);
			data.close = (float) line.optDouble(4, 0);
			data.preClose = (float) line.optDouble(5, 0);
			data.volume = (float) line.optDouble(6, 0);
			data.ma5 = (float) line.optDouble(7, 0);
			data.ma10 = (float) line.optDouble(8, 0);
			data.ma20 = (float) line.optDouble(9, 0);
			data.ma30 = (float) line.optDouble(10, 0);
			list.add(data);
		}
		return list;
	}

	/**
	 * The cached candles before the first fresh one, followed by the fresh ones.
	 */
	public static ArrayList<KLineData2> merge(ArrayList<KLineData2> cached, ArrayList<KLineData2> fresh) {
		ArrayList<KLineData2> list = new ArrayList<KLineData2>();
		// With no fresh candles, first is Long.MAX_VALUE and every cached candle is kept.
		// Otherwise cached candles at or after the first fresh time are dropped: cached 1,2,3 and
		// fresh 3,4 give 1,2, then the fresh 3,4.
		long first = fresh.isEmpty() ? Long.MAX_VALUE : fresh.get(0).time;
		for (KLineData2 data : cached) {
			if (data.time < first) {
				list.add(data);
			}
		}
		list.addAll(fresh);
		return list;
	}

	public static ArrayList<KLineData2> toWeekly(ArrayList<KLineData2> days) {
		return group(days, Calendar.WEEK_OF_YEAR);
	}

	public static ArrayList<KLineData2> toMonthly(ArrayList<KLineData2> days) {
		return group(days, Calendar.MONTH);
	}

	private static ArrayList<KLineData2> group(ArrayList<KLineData2> days, int field) {
		ArrayList<KLineData2> list = new ArrayList<KLineData2>();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		int lastKey = -1;
		KLineData2 period = null;
		for (KLineData2 day : days) {
			calendar.setTimeInMillis(day.time);
			// The month key is year*100 plus the zero-based month, so March 2020 gives 202002.
			int key = calendar.get(Calendar.YEAR) * 100 + calendar.get(field);
			if (field == Calendar.WEEK_OF_YEAR) {
				// the week of a day late in December may be the first of the next year
				calendar.add(Calendar.DAY_OF_MONTH, Calendar.MONDAY - calendar.get(Calendar.DAY_OF_WEEK));
				// The week key becomes the day count of that week's Monday. A Wednesday
				// (DAY_OF_WEEK 4) moves back 2 days, so every weekday of one week shares a key.
				key = (int) (calendar.getTimeInMillis() / 86400000L);
			}
			// Only adjacent days with equal keys merge, so the input must be in time order. A new
			// period takes open, preClose and factor from its first day. Its time and close are
			// overwritten by each later day, while high, low and volume accumulate.
			if (period == null || key != lastKey) {
				period = new KLineData2();
				period.open = day.open;
				period.high = day.high;
				period.low = day.low;
				period.preClose = day.preClose;
				period.factor = day.factor;
				list.add(period);
				lastKey = key;
			}
			period.time = day.time;
			period.close = day.close;
			period.high = Math.max(period.high, day.high);
			period.low = Math.min(period.low, day.low);
			period.volume += day.volume;
		}
		computeMa(list);
		return list;
	}

	/**
	 * Sets each candle's adjustment factor from the ex-dividend gaps between a close and the next preClose.
	 */
	public static void computeAdjust(ArrayList<KLineData2> days) {
		double factor = 1;
		for (int i = 0; i < days.size(); i++) {
			KLineData2 day = days.get(i);
			// Each gap multiplies the running factor: a close of 10 followed by a preClose of 5
			// gives factor 2 from that day on. Earlier days keep 1, and a preClose of 0 or less
			// leaves the factor unchanged.
			if (i > 0 && day.preClose > 0) {
				factor = factor * days.get(i - 1).close / day.preClose;
			}
			day.factor = factor;
		}
	}

	/** 前复权: prices scaled to the latest candle's. */
	public static ArrayList<KLineData2> toForwardAdjusted(ArrayList<KLineData2> days) {
		// With factors 1 then 2, the base is 2 and earlier days scale by 0.5, so a close of 10
		// becomes 5 and meets the later preClose of 5. The latest prices stay as they are.
		return adjust(days, days.isEmpty() ? 1 : days.get(days.size() - 1).factor);
	}

	/** 后复权: prices scaled to the first candle's. */
	public static ArrayList<KLineData2> toBackwardAdjusted(ArrayList<KLineData2> days) {
		// The base is the first factor, which is 1 after computeAdjust, so earlier prices stay and
		// later days scale up: a factor-2 day's 5 becomes 10.
		return adjust(days, days.isEmpty() ? 1 : days.get(0).factor);
	}

	private static ArrayList<KLineData2> adjust(ArrayList<KLineData2> days, double base) {
		ArrayList<KLineData2> list = new ArrayList<KLineData2>();
		for (KLineData2 day : days) {
			float scale = (float) (day.factor / base);
			KLineData2 data = new KLineData2();
			data.time = day.time;
			data.open = day.open * scale;
			data.high = day.high * scale;
			data.low = day.low * scale;
			data.close = day.close * scale;
			// Only the first copy scales its own preClose. Each later one takes the previous
			// adjusted close, so the series has no gap and getRiseRate gives the move net of the
			// dividend.
			data.preClose = list.isEmpty() ? day.preClose * scale : list.get(list.size() - 1).close;
			data.volume = day.volume;
			data.factor = day.factor;
			list.add(data);
		}
		computeMa(list);
		return list;
	}

	private static void computeMa(ArrayList<KLineData2> list) {
		for (int i = 0; i < list.size(); i++) {
			KLineData2 data = list.get(i);
			data.ma5 = ma(list, i, 5);
			data.ma10 = ma(list, i, 10);
			data.ma20 = ma(list, i, 20);
			data.ma30 = ma(list, i, 30);
		}
	}

	private static float ma(ArrayList<KLineData2> list, int end, int days) {
		// Near the start the average uses the candles that exist: end 2 with days 5 gives start 0
		// and divides three closes by 3.
		int start = Math.max(0, end - days + 1);
		float sum = 0;
		for (int i = start; i <= end; i++) {
			sum += list.get(i).close;
		}
		return sum / (end - start + 1);
	}

	public static byte[] toBytes(ArrayList<KLineData2> list) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// The layout is an int count, then per candle a long time and ten floats in the order
			// below, 48 bytes each. factor is not written, so candles read back carry factor 1
			// until computeAdjust runs again.
			out.writeInt(list.size());
			for (KLineData2 data : list) {
				out.writeLong(data.time);
				float[] values = {data.open, data.high, data.low, data.close, data.preClose, data.volume,
						data.ma5, data.ma10, data.ma20, data.ma30};
				for (float value : values) {
					out.writeFloat(value);
				}
			}
			out.close();
		} catch (IOException e) {
			return null;
		}
		return bytes.toByteArray();
	}

	/**
	 * @return null for bytes that toBytes did not write
	 */
	public static ArrayList<KLineData2> fromBytes(byte[] buffer, Context context) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
		try {
			// Fields are read in the order toBytes wrote them. A buffer that ends early throws
			// EOFException, an IOException, so null comes back rather than a partial list.
			int size = in.readInt();
			ArrayList<KLineData2> list = new ArrayList<KLineData2>(size);
			for (int i = 0; i < size; i++) {
				KLineData2 data = new KLineData2();
				data.time = in.readLong();
				data.open = in.readFloat();
				data.high = in.readFloat();
				data.low = in.readFloat();
				data.close = in.readFloat();
				data.preClose = in.readFloat();
				data.volume = in.readFloat();
				data.ma5 = in.readFloat();
				data.ma10 = in.readFloat();
				data.ma20 = in.readFloat();
				data.ma30 = in.readFloat();
				list.add(data);
			}
			return list;
		} catch (IOException e) {
			return null;
		}
	}
}
