/*
 * Plots one or more value series against a shared list of times, all on one vertical scale.
 * setSeries stores a series and calls refresh, which rescans every non-null value for the scale's
 * min and max and formats the end labels. pointX and pointY turn an index and a value into view
 * coordinates. indexAt undoes pointX for touch handling, and the owning view sets selected to draw
 * a vertical mark.
 */
package com.selnolix.qiniu.dimension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.TimeUtils;

import java.util.ArrayList;

/**
 * 维度曲线图: lines of values over the same times (a missing value breaks its line), on one scale, with the
 * first and last time below and a mark at the selected time.
 */
class LineChart extends View implements Refreshable {
    /**
     * Series are kept by position; colors is a parallel list with the same indices.
     */
    final ArrayList<ChartSeries> series = new ArrayList<ChartSeries>();
    final ArrayList<Integer> colors = new ArrayList<Integer>();
    ArrayList<Long> times = new ArrayList<Long>();
    int selected = -1;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float bottomSpace;
    private float min;
    private float max;
    /** The first and the last time's labels, made when the data is set. */
    private String firstTime;
    private String lastTime;

    LineChart(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(context, 1.5f));
        textPaint.setColor(0xff999999);
        textPaint.setTextSize(DensityUtil.spToPx(context, 10));
        // Space kept below the plot for the date labels, 1.6 times the text size.
        bottomSpace = textPaint.getTextSize() * 1.6f;
    }

    /** Sets the values of the series at index (0 the base, 1 the compared stock). */
    @SuppressWarnings("rawtypes")
    void setSeries(int index, ArrayList values, int color) {
        // Pads with empty series and colour 0 so that setting index 1 first still leaves a valid
        // slot 0.
        while (series.size() <= index) {
            series.add(new ChartSeries(this, new ArrayList<Float>(), series.size()));
            colors.add(0);
        }
        series.get(index).values = values;
        colors.set(index, color);
        refresh();
    }

    @Override
    public void refresh() {
        // Starts from the widest range so the first non-null value sets both ends; nulls take no
        // part in the scale.
        min = Float.MAX_VALUE;
        max = -Float.MAX_VALUE;
        for (ChartSeries line : series) {
            for (Float value : line.values) {
                if (value != null) {
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
        }
        if (!times.isEmpty()) {
            firstTime = TimeUtils.formatDate(times.get(0));
            lastTime = TimeUtils.formatDate(times.get(times.size() - 1));
        }
        invalidate();
    }

    float pointX(int i) {
        // Spreads the times evenly across the full width, or centres a single time. For example,
        // width 300 with 4 times puts index 2 at 300*2/3 = 200.
        return times.size() < 2 ? getWidth() / 2f : getWidth() * i / (float) (times.size() - 1);
    }

    float pointY(float value) {
        float height = getHeight() - bottomSpace;
        // Maps max to the top and min to the plot bottom. For example, with min 0, max 10 and
        // height 200, the value 7.5 lands at y 50. When all values are equal they sit at
        // mid-height to avoid dividing by zero.
        return max == min ? height / 2 : (max - value) / (max - min) * height;
    }

    /** The index of the time nearest x. */
    int indexAt(float x) {
        // Inverse of pointX, rounded to the nearest index. For example, x 190 on width 300 with 4
        // times gives 1.9, which rounds to 2. The result is clamped into range for touches past
        // either edge.
        int index = times.size() < 2 ? 0 : Math.round(x * (times.size() - 1) / getWidth());
        return Math.max(0, Math.min(times.size() - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (times.isEmpty()) {
            return;
        }
        // The labels' baseline sits just above the bottom edge, inside bottomSpace.
        float textY = getHeight() - textPaint.getTextSize() * 0.4f;
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(firstTime, 0, textY, textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(lastTime, getWidth(), textY, textPaint);
        for (ChartSeries line : series) {
            Path path = new Path();
            boolean drawing = false;
            // Stops at the shorter of a series and the times, so extra values are not drawn.
            for (int i = 0; i < line.values.size() && i < times.size(); i++) {
                Float value = line.values.get(i);
                // A null ends the current segment, and the next value starts a new one with
                // moveTo, which leaves a gap.
                if (value == null) {
                    drawing = false;
                } else if (drawing) {
                    path.lineTo(pointX(i), pointY(value));
                } else {
                    path.moveTo(pointX(i), pointY(value));
                    drawing = true;
                }
            }
            linePaint.setColor(colors.get(line.index));
            canvas.drawPath(path, linePaint);
        }
        // The selection mark is drawn after the lines so it lies on top, and it spans only the
        // plot area.
        if (selected >= 0) {
            linePaint.setColor(0xffeddcc8);
            canvas.drawLine(pointX(selected), 0, pointX(selected), getHeight() - bottomSpace, linePaint);
        }
    }
}
