/*
 * Lays out a chart view as a price area above a lower area, places items in equal-width slots, and
 * turns touches into item indexes for subclasses and a ChartTouchCallback. onSizeChanged sets both
 * areas. Subclasses supply the capacity, count, first index and y of an item, and getPointX and
 * indexAt convert between an item's index and its x. A press picks the item under the finger and
 * stops the parent from intercepting. Once the finger has moved past the touch slop, each change
 * of item is reported. Lifting releases the selection, and a lift without a move also clicks the
 * view.
 */
package com.selnolix.qiniu.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.view.ChartTouchCallback;

/**
 * 图表基类: a price area above a lower area (volume or an indicator), items placed in equal slots from the left.
 * A touch selects the item under the finger until it is lifted; a tap without moving also clicks the view.
 */
public abstract class BaseChart extends View {
	protected final Paint gridPaint = new Paint();
	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final RectF priceArea = new RectF();
	protected final RectF lowerArea = new RectF();
	protected final int riseColor = 0xffe83b3b;
	protected final int fallColor = 0xff2ba245;
	protected ChartTouchCallback touchListener;

	/**
	 * The distance in pixels a finger may drift from the press point before the gesture counts as
	 * a move.
	 */
	private final int touchSlop;
	private float downX, downY;
	private boolean moved;
	/**
	 * The item last reported for this gesture, so a move inside the same slot is not reported
	 * again.
	 */
	private int touchIndex = -1;

	public BaseChart(Context context) {
		this(context, null);
	}

	public BaseChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gridPaint.setColor(0xffdddddd);
		gridPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(0xff999999);
		textPaint.setTextSize(DensityUtil.spToPx(context, 10));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));
	}

	public void setOnTouchChartListener(ChartTouchCallback listener) {
		touchListener = listener;
	}

	/** The number of slots across the chart. */
	protected abstract int getCapacity();

	/** The number of items in the data. */
	protected abstract int getCount();

	/** The data position of the item in the first slot. */
	protected int getFirstIndex() {
		return 0;
	}

	/** The y of the item's price (or close). */
	public abstract float getPointY(int index);

	public float getPointX(int index) {
		// The x of the slot's centre. For example, with left 1, width 600 and capacity 60, each
		// slot is 10 wide, so the third shown item is at 1 + 2.5 * 10 = 26.
		return priceArea.left + (index - getFirstIndex() + 0.5f) * getSlotWidth();
	}

	protected float getSlotWidth() {
		return priceArea.width() / getCapacity();
	}

	public RectF getPriceArea() {
		return priceArea;
	}

	public RectF getLowerArea() {
		return lowerArea;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float padding = DensityUtil.dpToPx(getContext(), 1);
		// The price area takes the top 68% of the height. The lower area starts 1.6 text heights
		// below it, which leaves room for the labels that subclasses draw in between.
		priceArea.set(padding, padding, w - padding, h * 0.68f);
		lowerArea.set(padding, priceArea.bottom + textPaint.getTextSize() * 1.6f, w - padding, h - padding);
	}

	protected void drawFrame(Canvas canvas) {
		canvas.drawRect(priceArea, gridPaint);
		canvas.drawRect(lowerArea, gridPaint);
		// Three inner lines divide the price area into quarters.
		for (int i = 1; i < 4; i++) {
			float y = priceArea.top + priceArea.height() * i / 4;
			canvas.drawLine(priceArea.left, y, priceArea.right, y, gridPaint);
		}
	}

	/** The y of a value in an area showing min..max. */
	protected static float valueY(RectF area, float value, float min, float max) {
		// max maps to the top and min to the bottom. When they are equal the division would be by
		// zero, so the value is centred instead. For example, with top 0, height 100, min 10 and
		// max 20, a value of 15 gives y 50.
		return max == min ? area.centerY() : area.top + (max - value) / (max - min) * area.height();
	}

	private int indexAt(float x) {
		// The inverse of getPointX, clamped to the first shown item and the last item, so a touch
		// past the end of the data selects the last item. For example, x 26 with left 1 and slot
		// 10 gives firstIndex + 2.
		int index = getFirstIndex() + (int) ((x - priceArea.left) / getSlotWidth());
		return Math.max(getFirstIndex(), Math.min(getCount() - 1, index));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty chart leaves the touch to View's own handling, so no index is reported while
		// there is no data.
		if (getCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			moved = false;
			touchIndex = indexAt(downX);
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the gesture, so a drag across the
				// chart moves the selection instead.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			onTouchDown(touchIndex, lowerArea.contains(downX, downY));
			return true;
		case MotionEvent.ACTION_MOVE:
			// Once set, moved stays true until the next press.
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
				moved = true;
			}
			int index = indexAt(event.getX());
			// A move is reported only after the slop is passed and only when the item changes, so
			// jitter within a slot stays silent.
			if (moved && index != touchIndex) {
				touchIndex = index;
				onTouchMove(index);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// The tap flag is true only for a gesture that never moved and that began in the lower
			// area.
			onTouchUp(!moved && lowerArea.contains(downX, downY));
			if (!moved) {
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			onTouchCancelled();
			return true;
		default:
			// Returning true for every action keeps the rest of the gesture coming to this view.
			return true;
		}
	}

	protected abstract void onTouchDown(int index, boolean inLowerArea);

	protected void onTouchMove(int index) {
		if (touchListener != null) {
			touchListener.onMove(index);
		}
	}

	protected void onTouchUp(boolean tapInLowerArea) {
		if (touchListener != null) {
			touchListener.onRelease();
		}
	}

	/**
	 * A cancelled gesture releases the selection like a lift, but with no tap and no click.
	 */
	protected void onTouchCancelled() {
		if (touchListener != null) {
			touchListener.onRelease();
		}
	}
}
