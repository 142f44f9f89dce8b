/*
 * Draws one day's minute prices across 241 slots, with the running volume-weighted average price
 * and the volume bars. setMinuteData and setChartScale both call computeScale before invalidating.
 * computeScale rebuilds the averages, the largest volume and a price scale symmetric around the
 * previous close, and onDraw only reads them. A press reports both onTouch and onMove, so the
 * listener learns the item under the finger without waiting for a move.
 */
package com.selnolix.qiniu.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.selnolix.qiniu.model.KLineData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 分时图: a trading day's price line (with its average) over the 241 minutes from 9:30 to 15:00, on a scale
 * centred on the previous close, and the minutes' volumes below.
 */
public class MinuteLine extends BaseChart {
	/**
	 * One slot per minute point. Slot 120 is drawn as the midday line labelled 11:30/13:00.
	 */
	private static final int MINUTES = 241;

	private ArrayList<KLineData> data = new ArrayList<KLineData>();
	/**
	 * One entry per data item: the volume-weighted average price up to and including that minute.
	 */
	private final ArrayList<Float> averages = new ArrayList<Float>();
	/**
	 * A value of 0 or less means 1%.
	 */
	private float chartScale;
	private float preClose;
	private float maxPrice;
	private float minPrice;
	private float maxVolume;

	public MinuteLine(Context context) {
		super(context);
	}

	public MinuteLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMinuteData(ArrayList<KLineData> list) {
		data = list != null ? list : new ArrayList<KLineData>();
		computeScale();
		invalidate();
	}

	public ArrayList<KLineData> getData() {
		return data;
	}

	/**
	 * @param scale the least distance of the scale's ends from the previous close, as a fraction of it
	 *              (0: 1%)
	 */
	public void setChartScale(float scale) {
		chartScale = scale;
		computeScale();
		invalidate();
	}

	private void computeScale() {
		averages.clear();
		maxVolume = 0;
		// The previous close is read from the first item, and empty data gives 0.
		preClose = data.isEmpty() ? 0 : data.get(0).getPrevClose();
		// For example, with a previous close of 10 and scale 0, diff starts at 0.1. A price of
		// 10.25 widens it to 0.25, so the scale runs from 9.75 to 10.25.
		float diff = preClose * (chartScale > 0 ? chartScale : 0.01f);
		double amount = 0;
		double volume = 0;
		for (KLineData item : data) {
			diff = Math.max(diff, Math.abs(item.getPrice() - preClose));
			maxVolume = Math.max(maxVolume, item.getVolume());
			// Totals are kept in double so the average stays precise over the whole day.
			amount += item.getPrice() * item.getVolume();
			volume += item.getVolume();
			// Until some volume has traded, the average is the price itself.
			averages.add(volume == 0 ? item.getPrice() : (float) (amount / volume));
		}
		maxPrice = preClose + diff;
		minPrice = preClose - diff;
	}

	@Override
	protected int getCapacity() {
		return MINUTES;
	}

	@Override
	protected int getCount() {
		// The count is capped at 241, so points beyond the day's slots are neither drawn nor
		// selectable.
		return Math.min(data.size(), MINUTES);
	}

	@Override
	public float getPointY(int index) {
		return valueY(priceArea, data.get(index).getPrice(), minPrice, maxPrice);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawFrame(canvas);
		float noon = getPointX(120);
		canvas.drawLine(noon, priceArea.top, noon, priceArea.bottom, gridPaint);
		canvas.drawLine(noon, lowerArea.top, noon, lowerArea.bottom, gridPaint);
		float textY = priceArea.bottom + textPaint.getTextSize() * 1.2f;
		textPaint.setColor(0xff999999);
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("09:30", priceArea.left, textY, textPaint);
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("11:30/13:00", noon, textY, textPaint);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("15:00", priceArea.right, textY, textPaint);
		if (data.isEmpty()) {
			return;
		}
		float top = priceArea.top + textPaint.getTextSize();
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(riseColor);
		canvas.drawText(String.format(Locale.getDefault(), "%.2f", maxPrice), priceArea.left + 2, top, textPaint);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		// Because the scale is symmetric, the top shows +x% and the bottom -x% from the previous
		// close.
		canvas.drawText(String.format(Locale.getDefault(), "%.2f%%", (maxPrice - preClose) * 100 / preClose),
				priceArea.right - 2, top, textPaint);
		textPaint.setColor(fallColor);
		canvas.drawText(String.format(Locale.getDefault(), "%.2f%%", (minPrice - preClose) * 100 / preClose),
				priceArea.right - 2, priceArea.bottom - 2, textPaint);
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(String.format(Locale.getDefault(), "%.2f", minPrice), priceArea.left + 2, priceArea.bottom - 2,
				textPaint);

		Path price = new Path();
		Path average = new Path();
		// A bar is 60% of a slot, and at least 1 pixel wide.
		float barWidth = Math.max(1, getSlotWidth() * 0.6f);
		for (int i = 0; i < getCount(); i++) {
			float x = getPointX(i);
			if (i == 0) {
				price.moveTo(x, getPointY(i));
				average.moveTo(x, valueY(priceArea, averages.get(i), minPrice, maxPrice));
			} else {
				price.lineTo(x, getPointY(i));
				average.lineTo(x, valueY(priceArea, averages.get(i), minPrice, maxPrice));
			}
			// A minute's bar is red when its price is not below the previous minute's. The first
			// minute compares with the previous close.
			boolean rise = data.get(i).getPrice() >= (i == 0 ? preClose : data.get(i - 1).getPrice());
			fillPaint.setColor(rise ? riseColor : fallColor);
			// Volumes are scaled from 0 up to the day's largest minute volume.
			canvas.drawRect(x - barWidth / 2, valueY(lowerArea, data.get(i).getVolume(), 0, maxVolume), x + barWidth / 2,
					lowerArea.bottom, fillPaint);
		}
		linePaint.setColor(0xff3399ff);
		canvas.drawPath(price, linePaint);
		linePaint.setColor(0xfff5a623);
		canvas.drawPath(average, linePaint);
	}

	@Override
	protected void onTouchDown(int index, boolean inLowerArea) {
		if (touchListener != null) {
			touchListener.onTouch(index);
			// onMove is sent along with onTouch, so the selected item is reported as soon as the
			// finger goes down.
			touchListener.onMove(index);
		}
	}
}
