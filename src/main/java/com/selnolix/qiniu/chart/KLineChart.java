/*
 * Draws up to the last 60 candles of the chosen series with three moving-average lines, and below
 * them either volume bars or the KDJ or MACD lines. Every setter for data, adjustment or lower
 * type goes through refreshTechnical. refreshTechnical picks the series, computes the indicator
 * rows over all its candles and the scales over the visible candles, then invalidates, so onDraw
 * only reads those fields. A press in the price area selects a candle. A tap without a move in the
 * lower area reports onTechnicalClick after the release.
 */
package com.selnolix.qiniu.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.selnolix.qiniu.model.KLineData2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * K线图: the latest candles with their 5-, 10- and 20-period averages, and below them the volume, KDJ or MACD.
 * The candles shown are the plain ones, or the 前复权 / 后复权 ones when those are set and chosen.
 */
public class KLineChart extends BaseChart {
	/**
	 * The slot count, so getFirstIndex shows the latest 60 candles.
	 */
	private static final int VISIBLE = 60;
	/**
	 * These three label arrays are indexed by adjustType, kLineType and extraType, so each type
	 * must stay within its array's range for onDraw. TYPE_NAMES starts with an empty entry because
	 * kLineType starts at 1.
	 */
	private static final String[] ADJUST_NAMES = {"不复权", "前复权", "后复权"};
	private static final String[] TYPE_NAMES = {"", "日K", "周K", "月K"};
	private static final String[] EXTRA_NAMES = {"成交量", "KDJ", "MACD"};

	private ArrayList<KLineData2> kLineData;
	private ArrayList<KLineData2> forwardData;
	private ArrayList<KLineData2> backwardData;
	/**
	 * The series being drawn. After refreshTechnical it is never null.
	 */
	private ArrayList<KLineData2> shown = new ArrayList<KLineData2>();
	/** 1 daily, 2 weekly, 3 monthly. */
	private int kLineType = 1;
	/** 0 none, 1 forward, 2 backward. */
	private int adjustType;
	/** 0 volume, 1 KDJ, 2 MACD. */
	private int extraType;
	private boolean showRepairView = true;
	/** The lower area's lines (KDJ: K, D, J; MACD: DIF, DEA, MACD), one value per candle. */
	private float[][] lines = new float[3][0];
	/**
	 * These scales come from the visible candles only.
	 */
	private float maxPrice, minPrice, lowerMax, lowerMin;

	public KLineChart(Context context) {
		super(context);
	}

	public KLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKLineType(int type) {
		// Only the label reads kLineType, so a redraw is enough here.
		kLineType = type;
		invalidate();
	}

	public void setKLineData(ArrayList<KLineData2> list) {
		kLineData = list;
		refreshTechnical();
	}

	public void setForwardData(ArrayList<KLineData2> list) {
		forwardData = list;
		refreshTechnical();
	}

	public void setBackwardData(ArrayList<KLineData2> list) {
		backwardData = list;
		refreshTechnical();
	}

	public int getAdjustType() {
		return adjustType;
	}

	public void setAdjustType(int type) {
		adjustType = type;
		refreshTechnical();
	}

	public int getExtraType() {
		return extraType;
	}

	public void setExtraType(int type) {
		extraType = type;
		refreshTechnical();
	}

	/** Whether the adjustment (复权) in use is named on the chart. */
	public void setShowRepairView(boolean show) {
		showRepairView = show;
		invalidate();
	}

	/**
	 * @return null for a position without a candle
	 */
	public KLineData2 getItem(int index) {
		// index is a position in shown, the same index that BaseChart reports.
		return index >= 0 && index < shown.size() ? shown.get(index) : null;
	}

	public KLineData2 getLastItem() {
		return getItem(shown.size() - 1);
	}

	/** Recomputes the candles shown, their indicator and the scales, and redraws. */
	public void refreshTechnical() {
		// When the chosen adjusted series is not set, the plain candles are used, and an empty
		// list is used when those are not set either.
		ArrayList<KLineData2> list = adjustType == 1 ? forwardData : adjustType == 2 ? backwardData : kLineData;
		shown = list != null ? list : kLineData != null ? kLineData : new ArrayList<KLineData2>();
		int n = shown.size();
		lines = new float[3][n];
		if (extraType == 1) {
			// K and D start at 50 and are smoothed by a third of each new RSV. For example, with
			// high 12, low 10 and close 11, RSV is 50, so K stays 50 * 2/3 + 50/3 = 50.
			float k = 50, d = 50;
			for (int i = 0; i < n; i++) {
				float high = shown.get(i).getHighPrice(), low = shown.get(i).getLowPrice();
				// The window is the current candle and up to 8 before it, so nine candles, with
				// fewer at the start of the series.
				for (int j = Math.max(0, i - 8); j < i; j++) {
					high = Math.max(high, shown.get(j).getHighPrice());
					low = Math.min(low, shown.get(j).getLowPrice());
				}
				// A flat window would divide by zero, so its RSV is taken as 50.
				float rsv = high == low ? 50 : (shown.get(i).getClosePrice() - low) * 100 / (high - low);
				k = k * 2 / 3 + rsv / 3;
				d = d * 2 / 3 + k / 3;
				lines[0][i] = k;
				lines[1][i] = d;
				lines[2][i] = 3 * k - 2 * d;
			}
		} else if (extraType == 2) {
			float ema12 = 0, ema26 = 0, dea = 0;
			for (int i = 0; i < n; i++) {
				float close = shown.get(i).getClosePrice();
				// Each EMA uses a weight of 2/(N+1) on the new value: 2/13 for 12 periods, 2/27
				// for 26 and 2/10 for DEA. They are seeded with the first close, so DIF and DEA
				// start at 0.
				ema12 = i == 0 ? close : ema12 * 11 / 13 + close * 2 / 13;
				ema26 = i == 0 ? close : ema26 * 25 / 27 + close * 2 / 27;
				float dif = ema12 - ema26;
				dea = i == 0 ? dif : dea * 8 / 10 + dif * 2 / 10;
				lines[0][i] = dif;
				lines[1][i] = dea;
				// The MACD bar is twice DIF minus DEA.
				lines[2][i] = 2 * (dif - dea);
			}
		}
		// The price scale takes in MA5 but not MA10 or MA20. onDraw clamps those two to the area
		// instead.
		maxPrice = 0;
		minPrice = Float.MAX_VALUE;
		// In volume mode the scale starts at 0 so bars rise from the bottom. For the indicators it
		// starts empty and takes in all three rows.
		lowerMax = extraType == 0 ? 0 : -Float.MAX_VALUE;
		lowerMin = extraType == 0 ? 0 : Float.MAX_VALUE;
		for (int i = getFirstIndex(); i < n; i++) {
			KLineData2 item = shown.get(i);
			maxPrice = Math.max(maxPrice, Math.max(item.getHighPrice(), item.getMa5()));
			minPrice = Math.min(minPrice, Math.min(item.getLowPrice(), item.getMa5()));
			if (extraType == 0) {
				lowerMax = Math.max(lowerMax, item.getVolume());
			} else {
				for (float[] line : lines) {
					lowerMax = Math.max(lowerMax, line[i]);
					lowerMin = Math.min(lowerMin, line[i]);
				}
			}
		}
		invalidate();
	}

	@Override
	protected int getCapacity() {
		return VISIBLE;
	}

	@Override
	protected int getCount() {
		return shown.size();
	}

	@Override
	protected int getFirstIndex() {
		return Math.max(0, shown.size() - VISIBLE);
	}

	@Override
	public float getPointY(int index) {
		// The candle's close on the current price scale.
		return valueY(priceArea, shown.get(index).getClosePrice(), minPrice, maxPrice);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawFrame(canvas);
		textPaint.setColor(0xff999999);
		textPaint.setTextAlign(Paint.Align.LEFT);
		float textSize = textPaint.getTextSize();
		// The name of the lower area's content goes in the gap above that area.
		canvas.drawText(EXTRA_NAMES[extraType], lowerArea.left + 2, lowerArea.top - textSize * 0.4f, textPaint);
		if (showRepairView) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(TYPE_NAMES[kLineType] + " " + ADJUST_NAMES[adjustType], priceArea.right - 2,
					priceArea.bottom + textSize * 1.2f, textPaint);
		}
		// With no candles, only the frame and labels are drawn.
		if (shown.isEmpty()) {
			return;
		}
		KLineData2 last = getLastItem();
		textPaint.setTextAlign(Paint.Align.LEFT);
		int[] maColors = {0xfff5a623, 0xff3399ff, 0xffbd10e0};
		// The legend shows the last candle's averages.
		float[] mas = {last.getMa5(), last.getMa10(), last.getMa20()};
		String[] maNames = {"MA5:", "MA10:", "MA20:"};
		float x = priceArea.left + 2;
		for (int i = 0; i < 3; i++) {
			String text = maNames[i] + String.format(Locale.getDefault(), "%.2f ", mas[i]);
			textPaint.setColor(maColors[i]);
			canvas.drawText(text, x, priceArea.top + textSize, textPaint);
			x += textPaint.measureText(text);
		}
		textPaint.setColor(0xff999999);
		canvas.drawText(String.format(Locale.getDefault(), "%.2f", maxPrice), priceArea.left + 2,
				priceArea.top + textSize * 2.2f, textPaint);
		canvas.drawText(String.format(Locale.getDefault(), "%.2f", minPrice), priceArea.left + 2, priceArea.bottom - 2,
				textPaint);

		// The candle body is 70% of a slot, and at least 1 pixel wide.
		float body = Math.max(1, getSlotWidth() * 0.7f);
		Path[] maPaths = {new Path(), new Path(), new Path()};
		Path[] lowerPaths = {new Path(), new Path(), new Path()};
		// The y of zero on the indicator scale, which is the base of the MACD bars.
		float zero = valueY(lowerArea, 0, lowerMin, lowerMax);
		for (int i = getFirstIndex(); i < shown.size(); i++) {
			KLineData2 item = shown.get(i);
			float cx = getPointX(i);
			boolean rise = item.getClosePrice() >= item.getOpenPrice();
			fillPaint.setColor(rise ? riseColor : fallColor);
			float open = valueY(priceArea, item.getOpenPrice(), minPrice, maxPrice);
			float close = valueY(priceArea, item.getClosePrice(), minPrice, maxPrice);
			// The bottom is kept at least 1 pixel below the top, so a candle whose open equals its
			// close still shows as a line.
			canvas.drawRect(cx - body / 2, Math.min(open, close), cx + body / 2, Math.max(Math.max(open, close),
					Math.min(open, close) + 1), fillPaint);
			// A 1-pixel wick from high to low, in the body's colour.
			canvas.drawRect(cx - 0.5f, valueY(priceArea, item.getHighPrice(), minPrice, maxPrice), cx + 0.5f,
					valueY(priceArea, item.getLowPrice(), minPrice, maxPrice), fillPaint);
			float[] values = {item.getMa5(), item.getMa10(), item.getMa20()};
			for (int j = 0; j < 3; j++) {
				float y = valueY(priceArea, values[j], minPrice, maxPrice);
				// Clamped so that MA10 and MA20, which the scale does not include, stay inside the
				// price area.
				y = Math.max(priceArea.top, Math.min(priceArea.bottom, y));
				// The first visible candle starts each path.
				if (i == getFirstIndex()) {
					maPaths[j].moveTo(cx, y);
				} else {
					maPaths[j].lineTo(cx, y);
				}
			}
			if (extraType == 0) {
				canvas.drawRect(cx - body / 2, valueY(lowerArea, item.getVolume(), 0, lowerMax), cx + body / 2,
						lowerArea.bottom, fillPaint);
			} else {
				// MACD draws DIF and DEA as lines and its third row as bars, while KDJ draws all
				// three rows as lines.
				int count = extraType == 2 ? 2 : 3;
				for (int j = 0; j < count; j++) {
					float y = valueY(lowerArea, lines[j][i], lowerMin, lowerMax);
					if (i == getFirstIndex()) {
						lowerPaths[j].moveTo(cx, y);
					} else {
						lowerPaths[j].lineTo(cx, y);
					}
				}
				if (extraType == 2) {
					// A bar is red at or above zero and green below it.
					fillPaint.setColor(lines[2][i] >= 0 ? riseColor : fallColor);
					float y = valueY(lowerArea, lines[2][i], lowerMin, lowerMax);
					canvas.drawRect(cx - 0.5f, Math.min(y, zero), cx + 0.5f, Math.max(y, zero), fillPaint);
				}
			}
		}
		for (int j = 0; j < 3; j++) {
			linePaint.setColor(maColors[j]);
			canvas.drawPath(maPaths[j], linePaint);
			// Paths left empty, such as the lower ones in volume mode or MACD's third, draw
			// nothing. The indicator lines reuse the colours of the averages.
			canvas.drawPath(lowerPaths[j], linePaint);
		}
	}

	@Override
	protected void onTouchDown(int index, boolean inLowerArea) {
		// A press in the lower area selects nothing, so that it can act as a tap on release.
		if (touchListener != null && !inLowerArea) {
			touchListener.onTouch(index);
		}
	}

	@Override
	protected void onTouchUp(boolean tapInLowerArea) {
		super.onTouchUp(tapInLowerArea);
		// The release is reported first, then the tap on the indicator.
		if (touchListener != null && tapInLowerArea) {
			touchListener.onTechnicalClick();
		}
	}
}
