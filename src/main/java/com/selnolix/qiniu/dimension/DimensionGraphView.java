/*
 * Draws two value lines over shared times and follows a finger across them with a bubble of that
 * day's values. setBaseData must come first, because it sets the times the chart's scale, labels
 * and touch lookup all read; setCompareData only adds a second series. While a finger is down,
 * each move picks the nearest time, marks it on the chart and moves the bubble beside the point.
 * Lifting or cancelling hides both.
 */
package com.selnolix.qiniu.dimension;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.selnolix.qiniu.util.TimeUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 维度曲线: a figure of the base stock and of the stock compared over time; a touch shows the day's values in a
 * bubble.
 */
public class DimensionGraphView extends RelativeLayout {
    private final LineChart chart;
    private final BubbleView bubble;

    public DimensionGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        chart = new LineChart(context);
        addView(chart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bubble = new BubbleView(context);
        bubble.setVisibility(GONE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The base stock's values at the times, oldest first. */
    public void setBaseData(ArrayList<Float> values, int color, ArrayList<Long> times) {
        // Times are assigned before setSeries, whose refresh formats the first and last time
        // labels from them.
        chart.times = times;
        bubble.setBaseColor(color);
        chart.setSeries(0, values, color);
    }

    /** The compared stock's values at the base times (null: none that day). */
    public void setCompareData(ArrayList<Float> values, int color) {
        bubble.setCompareColor(color);
        chart.setSeries(1, values, color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no times, indexAt would have nothing to clamp to, so the event goes to the default
        // handling.
        if (chart.times.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chart.selected = -1;
            bubble.setVisibility(GONE);
            chart.invalidate();
            return true;
        }
        // Keeps a scrolling parent from taking over the drag while the finger slides along the
        // chart.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int index = chart.indexAt(event.getX());
        chart.selected = index;
        Float base = value(0, index);
        Float compare = value(1, index);
        bubble.setContent(TimeUtils.formatDate(chart.times.get(index)), text(base));
        bubble.setRightLabel(text(compare));
        // The bubble points at the base value, or else the compared one, or at 0 when the day has
        // neither.
        PointF anchor = new PointF(chart.pointX(index), chart.pointY(base != null ? base : compare != null ? compare : 0));
        // The arrow side is picked so the bubble opens toward the roomier half. For example, a
        // point at x 100 in a 400-wide view is on the left, and a point below the middle counts as
        // up.
        boolean left = anchor.x < getWidth() / 2f;
        boolean up = anchor.y > getHeight() / 2f;
        PointF at = bubble.getAnchorPoint(left ? (up ? ArrowPosition.SHOW_LEFT_UP : ArrowPosition.SHOW_LEFT_DOWN)
                : (up ? ArrowPosition.SHOW_RIGHT_UP : ArrowPosition.SHOW_RIGHT_DOWN), anchor);
        bubble.setX(at.x);
        bubble.setY(at.y);
        bubble.setVisibility(VISIBLE);
        bubble.invalidate();
        chart.invalidate();
        return true;
    }

    private Float value(int series, int index) {
        // An unset series, or a list shorter than the times, reads as null and is shown as "--".
        if (series >= chart.series.size() || index >= chart.series.get(series).values.size()) {
            return null;
        }
        return chart.series.get(series).values.get(index);
    }

    private static String text(Float value) {
        return value == null ? "--" : String.format(Locale.getDefault(), "%.2f", value);
    }
}
