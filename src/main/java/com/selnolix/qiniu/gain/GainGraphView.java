/*
 * Draws one or two gain lines, given as fractions, in a shared vertical range that always includes
 * zero. setLines stores the data and only invalidates. The scale, zero line, percentage labels and
 * date labels are all worked out in onDraw. The private draw method then turns each line into a
 * path spaced by the first line's length.
 */
package com.selnolix.qiniu.gain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 收益走势图: up to two gain lines (fractions, one point a day) over the same days, scaled together, with the
 * zero line, the highest and lowest gain and the first and last day.
 */
public class GainGraphView extends View {
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<Float> line;
	private List<Float> line2;
	private int color;
	private int color2;
	private List<Long> times;

	public GainGraphView(Context context) {
		this(context, null);
	}

	public GainGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(DensityUtil.dpToPx(context, 1.5f));
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(DensityUtil.spToPx(context, 10));
	}

	/**
	 * @param line2 the second line, may be null or shorter than the first
	 */
	public void setLines(ArrayList<Float> line, int color, ArrayList<Float> line2, int color2, ArrayList<Long> times) {
		this.line = line;
		this.color = color;
		this.line2 = line2;
		this.color2 = color2;
		this.times = times;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A line needs at least two points; with fewer there is nothing drawn at all.
		if (line == null || line.size() < 2) {
			return;
		}
		// Both bounds start at 0, so the range always spans zero and the zero line is always on
		// screen.
		float max = 0;
		float min = 0;
		for (List<Float> each : new List[]{line, line2}) {
			for (int i = 0; each != null && i < each.size(); i++) {
				max = Math.max(max, each.get(i));
				min = Math.min(min, each.get(i));
			}
		}
		// A flat range of all zeros is widened by 0.01 so the scaling below never divides by zero.
		if (max == min) {
			max = min + 0.01f;
		}
		float text = textPaint.getTextSize();
		float top = text;
		// One text height is reserved above for the max label, and two below for the min label and
		// the dates.
		float height = getHeight() - 2 * text - top;
		float width = getWidth();
		// Zero sits max/(max−min) of the way down the plot. For example, with max 0.1, min −0.05
		// and height 150, it lies 100 pixels below top.
		float zero = top + height * max / (max - min);
		linePaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, zero, width, zero, linePaint);
		draw(canvas, line, color, width, top, height, max, min);
		if (line2 != null) {
			draw(canvas, line2, color2, width, top, height, max, min);
		}
		// Fractions are shown as percentages, so 0.1 reads 10.00%. The min label sits one text
		// height below the plot bottom.
		canvas.drawText(String.format(Locale.US, "%.2f%%", max * 100), 0, text, textPaint);
		canvas.drawText(String.format(Locale.US, "%.2f%%", min * 100), 0, top + height + text, textPaint);
		if (times != null && times.size() > 1) {
			String last = TimeUtils.formatDate(times.get(times.size() - 1));
			canvas.drawText(TimeUtils.formatDate(times.get(0)), 0, getHeight(), textPaint);
			// The last date is right-aligned by measuring its width.
			canvas.drawText(last, width - textPaint.measureText(last), getHeight(), textPaint);
		}
	}

	private void draw(Canvas canvas, List<Float> points, int color, float width, float top, float height, float max,
			float min) {
		Path path = new Path();
		// Spacing comes from the first line's length, so both lines share x positions day by day.
		// A shorter second line simply ends early.
		float step = width / (line.size() - 1);
		for (int i = 0; i < points.size(); i++) {
			// Same mapping as the zero line: max maps to top and min maps to top+height.
			float y = top + height * (max - points.get(i)) / (max - min);
			if (i == 0) {
				path.moveTo(0, y);
			} else {
				path.lineTo(step * i, y);
			}
		}
		linePaint.setColor(color);
		canvas.drawPath(path, linePaint);
	}
}
