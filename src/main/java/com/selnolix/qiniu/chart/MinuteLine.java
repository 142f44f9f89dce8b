package com.selnolix.qiniu.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.KLineData;
import com.selnolix.qiniu.view.ChartTouchCallback;

import java.util.ArrayList;

/**
 * 分时图: the price of each minute of a trading day (241 minutes) around the previous close, with the
 * volumes below. A finger on it selects the minute under it, which the listener hears.
 */
public class MinuteLine extends View {
	private static final int MINUTES = 241;

	private ArrayList<KLineData> data = new ArrayList<KLineData>();
	private float chartScale;
	private ChartTouchCallback listener;
	private int selected = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MinuteLine(Context context) {
		super(context);
	}

	public MinuteLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMinuteData(ArrayList<KLineData> minutes) {
		data = minutes;
		invalidate();
	}

	public ArrayList<KLineData> getData() {
		return data;
	}

	/**
	 * @param scale the price range shown above and below the previous close, as a share of it; 0
	 *              fits the day's prices
	 */
	public void setChartScale(float scale) {
		chartScale = scale;
		invalidate();
	}

	public void setOnTouchChartListener(ChartTouchCallback listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return false;
		}
		int index = Math.min(data.size() - 1, Math.max(0, (int) (event.getX() * MINUTES / getWidth())));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected = index;
			if (listener != null) {
				listener.onTouch(index);
				listener.onMove(index);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (index != selected && listener != null) {
				listener.onMove(index);
			}
			selected = index;
			break;
		default:
			selected = -1;
			if (listener != null) {
				listener.onRelease();
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float priceHeight = getHeight() * 0.75f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, priceHeight / 2, width, priceHeight / 2, paint);
		canvas.drawLine(0, priceHeight, width, priceHeight, paint);
		if (data.isEmpty()) {
			return;
		}
		float preClose = data.get(0).getPrevClose();
		float range = chartScale * preClose;
		float maxVolume = 1;
		for (KLineData minute : data) {
			range = chartScale > 0 ? range : Math.max(range, Math.abs(minute.getPrice() - preClose));
			maxVolume = Math.max(maxVolume, minute.getVolume());
		}
		range = range == 0 ? preClose * 0.01f : range;
		float step = width / MINUTES;
		float lastX = 0;
		float lastY = 0;
		for (int i = 0; i < data.size(); i++) {
			KLineData minute = data.get(i);
			float x = i * step;
			float y = priceHeight / 2 - (minute.getPrice() - preClose) / range * priceHeight / 2;
			paint.setColor(getResources().getColor(minute.getPrice() >= preClose ? R.color.stock_rise : R.color.stock_slumped));
			canvas.drawLine(x, getHeight(), x, getHeight() - minute.getVolume() / maxVolume * (getHeight() - priceHeight), paint);
			paint.setColor(Color.BLUE);
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			lastX = x;
			lastY = y;
		}
		if (selected >= 0) {
			paint.setColor(Color.DKGRAY);
			canvas.drawLine(selected * step, 0, selected * step, getHeight(), paint);
		}
	}
}
