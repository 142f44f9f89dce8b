package com.selnolix.qiniu.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.KLineData2;
import com.selnolix.qiniu.view.ChartTouchCallback;

import java.util.ArrayList;

/**
 * K线图: the latest 60 candles of a K-line type (1 day, 2 week, 3 month) with their MA5, MA10, MA20
 * and MA30, unadjusted or adjusted forward or backward (adjust type 0, 1, 2; the adjusted label shows
 * unless setShowRepairView(false)), and below them the technical indicator of the extra type (0
 * volume, 1 KDJ, 2 MACD), a tap on which asks for another. A finger on the candles selects the one
 * under it, which the listener hears.
 */
public class KLineChart extends View {
	private static final int SHOWN = 60;
	private static final int[] MA_COLORS = {Color.DKGRAY, Color.rgb(0xF0, 0xA0, 0x00), Color.MAGENTA, Color.BLUE};
	private static final String[] TYPE_NAMES = {"日K", "周K", "月K"};
	private static final String[] ADJUST_NAMES = {"不复权", "前复权", "后复权"};

	private int kLineType;
	private boolean showRepairView = true;
	private int adjustType;
	private int extraType;
	private ArrayList<KLineData2> lines = new ArrayList<KLineData2>();
	private ArrayList<KLineData2> forwardLines = new ArrayList<KLineData2>();
	private ArrayList<KLineData2> backwardLines = new ArrayList<KLineData2>();
	private ChartTouchCallback listener;
	private int selected = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public KLineChart(Context context) {
		super(context);
	}

	public KLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKLineType(int type) {
		kLineType = type;
	}

	public void setShowRepairView(boolean show) {
		showRepairView = show;
	}

	public int getAdjustType() {
		return adjustType;
	}

	public void setAdjustType(int type) {
		adjustType = type;
		invalidate();
	}

	public int getExtraType() {
		return extraType;
	}

	public void setExtraType(int type) {
		extraType = type;
	}

	public void setKLineData(ArrayList<KLineData2> data) {
		lines = data;
		invalidate();
	}

	public void setForwardData(ArrayList<KLineData2> data) {
		forwardLines = data;
	}

	public void setBackwardData(ArrayList<KLineData2> data) {
		backwardLines = data;
	}

	public void setOnTouchChartListener(ChartTouchCallback listener) {
		this.listener = listener;
	}

	public void refreshTechnical() {
		invalidate();
	}

	private ArrayList<KLineData2> current() {
		return adjustType == 1 ? forwardLines : adjustType == 2 ? backwardLines : lines;
	}

	private int first() {
		return Math.max(0, current().size() - SHOWN);
	}

	public KLineData2 getLastItem() {
		ArrayList<KLineData2> data = current();
		return data.isEmpty() ? null : data.get(data.size() - 1);
	}

	/**
	 * @param no a candle as the listener heard it
	 * @return that candle, null when there is none
	 */
	public KLineData2 getItem(int no) {
		int index = first() + no;
		return no < 0 || index >= current().size() ? null : current().get(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getY() > getHeight() * 0.7f) {
			if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
				listener.onTechnicalClick();
			}
			return true;
		}
		int no = (int) (event.getX() * SHOWN / getWidth());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected = no;
			if (listener != null) {
				listener.onTouch(no);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (no != selected && listener != null) {
				listener.onMove(no);
			}
			selected = no;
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
		ArrayList<KLineData2> data = current();
		float height = getHeight() * 0.65f;
		float lowerTop = getHeight() * 0.7f;
		float step = (float) getWidth() / SHOWN;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, height, getWidth(), height, paint);
		canvas.drawLine(0, lowerTop, getWidth(), lowerTop, paint);
		paint.setTextSize(getResources().getDisplayMetrics().density * 10);
		paint.setColor(Color.GRAY);
		if (kLineType > 0) {
			canvas.drawText(TYPE_NAMES[kLineType - 1] + (showRepairView ? " " + ADJUST_NAMES[adjustType] : ""), 4,
					paint.getTextSize(), paint);
		}
		if (data.isEmpty()) {
			return;
		}
		int first = first();
		float high = Float.MIN_VALUE;
		float low = Float.MAX_VALUE;
		for (int i = first; i < data.size(); i++) {
			high = Math.max(high, data.get(i).getHighPrice());
			low = Math.min(low, data.get(i).getLowPrice());
		}
		float range = Math.max(high - low, 0.01f);
		for (int i = first; i < data.size(); i++) {
			KLineData2 line = data.get(i);
			float x = (i - first) * step + step / 2;
			boolean rise = line.getClosePrice() >= line.getOpenPrice();
			paint.setColor(getResources().getColor(rise ? R.color.stock_rise : R.color.stock_slumped));
			canvas.drawLine(x, y(line.getHighPrice(), low, range, height), x, y(line.getLowPrice(), low, range, height), paint);
			float top = y(Math.max(line.getOpenPrice(), line.getClosePrice()), low, range, height);
			float bottom = y(Math.min(line.getOpenPrice(), line.getClosePrice()), low, range, height);
			canvas.drawRect(x - step * 0.4f, top, x + step * 0.4f, Math.max(bottom, top + 1), paint);
			if (i > first) {
				KLineData2 last = data.get(i - 1);
				float[] now = {line.getMa5(), line.getMa10(), line.getMa20(), line.getMa30()};
				float[] before = {last.getMa5(), last.getMa10(), last.getMa20(), last.getMa30()};
				for (int m = 0; m < 4; m++) {
					paint.setColor(MA_COLORS[m]);
					canvas.drawLine(x - step, y(before[m], low, range, height), x, y(now[m], low, range, height), paint);
				}
			}
		}
		drawTechnical(canvas, data, first, step, lowerTop, getHeight() - lowerTop);
		if (selected >= 0) {
			paint.setColor(Color.DKGRAY);
			canvas.drawLine(selected * step + step / 2, 0, selected * step + step / 2, getHeight(), paint);
		}
	}

	private static float y(float price, float low, float range, float height) {
		return height - (price - low) / range * height;
	}

	/**
	 * Volume bars, or the K, D and J lines of KDJ(9, 3, 3), or the DIF and DEA lines and MACD bars of
	 * MACD(12, 26, 9), computed over the whole series.
	 */
	private void drawTechnical(Canvas canvas, ArrayList<KLineData2> data, int first, float step, float top, float height) {
		int count = data.size();
		float[][] values = new float[3][count];
		if (extraType == 1) {
			float k = 50;
			float d = 50;
			for (int i = 0; i < count; i++) {
				float high = data.get(i).getHighPrice();
				float low = data.get(i).getLowPrice();
				for (int j = Math.max(0, i - 8); j < i; j++) {
					high = Math.max(high, data.get(j).getHighPrice());
					low = Math.min(low, data.get(j).getLowPrice());
				}
				float rsv = high == low ? 50 : (data.get(i).getClosePrice() - low) * 100 / (high - low);
				k = (2 * k + rsv) / 3;
				d = (2 * d + k) / 3;
				values[0][i] = k;
				values[1][i] = d;
				values[2][i] = 3 * k - 2 * d;
			}
		} else if (extraType == 2) {
			float fast = data.get(0).getClosePrice();
			float slow = fast;
			float dea = 0;
			for (int i = 0; i < count; i++) {
				fast = fast * 11 / 13 + data.get(i).getClosePrice() * 2 / 13;
				slow = slow * 25 / 27 + data.get(i).getClosePrice() * 2 / 27;
				dea = dea * 8 / 10 + (fast - slow) * 2 / 10;
				values[0][i] = fast - slow;
				values[1][i] = dea;
				values[2][i] = 2 * (fast - slow - dea);
			}
		} else {
			for (int i = 0; i < count; i++) {
				values[2][i] = data.get(i).getVolume();
			}
		}
		float max = 0;
		float min = extraType == 0 ? 0 : Float.MAX_VALUE;
		for (int s = extraType == 0 ? 2 : 0; s < 3; s++) {
			for (int i = first; i < count; i++) {
				max = Math.max(max, values[s][i]);
				min = Math.min(min, values[s][i]);
			}
		}
		float range = Math.max(max - min, 0.0001f);
		for (int i = first; i < count; i++) {
			float x = (i - first) * step + step / 2;
			if (extraType != 1) {
				float zero = top + height - (Math.max(0, min) - min) / range * height;
				paint.setColor(getResources().getColor(extraType == 0
						? (data.get(i).getClosePrice() >= data.get(i).getOpenPrice() ? R.color.stock_rise : R.color.stock_slumped)
						: (values[2][i] >= 0 ? R.color.stock_rise : R.color.stock_slumped)));
				canvas.drawLine(x, zero, x, top + height - (values[2][i] - min) / range * height, paint);
			}
			for (int s = 0; extraType != 0 && i > first && s < (extraType == 1 ? 3 : 2); s++) {
				paint.setColor(MA_COLORS[s + 1]);
				canvas.drawLine(x - step, top + height - (values[s][i - 1] - min) / range * height, x,
						top + height - (values[s][i] - min) / range * height, paint);
			}
		}
	}
}
