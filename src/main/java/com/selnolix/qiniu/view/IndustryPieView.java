/*
 * Draws a donut chart of stock counts per industry. setData turns a list of industry items into
 * slices, each holding a colour, a fraction of the total and a label, then requests a redraw.
 * onDraw paints a grey disc, the slices clockwise from angle 0, optional dot-and-line labels
 * beside each slice, and finally a white inner disc carrying two lines of centre text. The radius
 * comes from the diameter field, which the draw code reads but does not set; init also registers a
 * pre-draw listener on the view tree.
 */
package com.selnolix.qiniu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.selnolix.qiniu.model.industry.IndustryItem;
import com.selnolix.qiniu.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class IndustryPieView extends View {
    private static final String TAG = IndustryPieView.class.getSimpleName();
    int centerX;
    int diameter;
    private int dotRadius;
    private Paint piePaint;
    private Paint slicePaint;
    private Paint textPaint;
    private int textGap;
    private int lineLength;
    private int textSize;
    private int centerTextSize;
    private int labelRadiusOffset;
    private boolean drawEnabled = true;
    private boolean showLabels = true;
    private PieLabelHelper labelHelper = new PieLabelHelper(this);
    private final int grayColor = -3352604;
    private final int whiteColor = -1;
    private List items = new ArrayList();

    public IndustryPieView(Context context) {
        super(context);
        init(context);
    }

    public IndustryPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndustryPieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint({"NewApi"})
    private void init(Context context) {
        if (Build.VERSION.SDK_INT >= 14) {
            setLayerType(1, null);
        }
        // Sizes are converted from density-independent units once here, so all label spacing
        // scales with screen density.
        this.labelRadiusOffset = DensityUtil.dpToPx(context, 15.0f);
        this.textGap = DensityUtil.dpToPx(context, 2.0f);
        this.dotRadius = DensityUtil.dpToPx(context, 2.0f);
        this.lineLength = DensityUtil.dpToPx(context, 70.0f);
        this.textSize = DensityUtil.dpToPx(context, 12.0f);
        this.centerTextSize = DensityUtil.dpToPx(context, 15.3f);
        getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
        // The slices and the base disc share one inner blur filter, which softens their edges
        // slightly.
        BlurMaskFilter blurFilter = new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.INNER);
        this.slicePaint = new Paint();
        this.slicePaint.setStyle(Paint.Style.FILL);
        this.slicePaint.setStrokeWidth(4.0f);
        this.slicePaint.setMaskFilter(blurFilter);
        this.slicePaint.setAntiAlias(true);
        this.piePaint = new Paint();
        this.piePaint.setColor(-3352604);
        this.piePaint.setStyle(Paint.Style.FILL);
        this.piePaint.setStrokeWidth(4.0f);
        this.piePaint.setMaskFilter(blurFilter);
        this.piePaint.setAntiAlias(true);
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        canvas.drawColor(-1);
        float centreX = getMeasuredWidth() / 2;
        float centreY = getMeasuredHeight() / 2;
        // This is integer division: a diameter of 402 gives a radius of 100 and an inner hole
        // radius of 80.
        float radius = this.diameter / 4;
        float innerRadius = radius * 0.8f;
        RectF pieBounds = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        this.piePaint.setColor(-3352604);
        // The grey disc sits under the slices, so any gap left by rounded angles shows grey rather
        // than the background.
        canvas.drawCircle(centreX, centreY, radius, this.piePaint);
        float lastPieAngle = 0.0f;
        int c = this.items.size();
        for (int i = 0; i < c; i++) {
            // slice angle rounded to two decimals
            float sliceAngle = Math.round(((PieSlice) this.items.get(i)).getPercent() * 360.0f * 100.0f) / 100.0f;
            this.slicePaint.setColor(((PieSlice) this.items.get(i)).getColor());
            canvas.drawArc(pieBounds, lastPieAngle, sliceAngle, true, this.slicePaint);
            if (this.showLabels) {
                // Each label hangs at its slice's middle angle, on a circle labelRadiusOffset
                // beyond the pie edge.
                float angle = lastPieAngle + (sliceAngle / 2.0f);
                this.labelHelper.calculate(centreX, centreY, this.labelRadiusOffset + radius, angle);
                float x = this.labelHelper.getX();
                float y = this.labelHelper.getY();
                canvas.drawCircle(x, y, this.dotRadius, this.slicePaint);
                this.textPaint.setColor(((PieSlice) this.items.get(i)).getColor());
                this.textPaint.setTextSize(this.textSize);
                Paint.FontMetricsInt fmi = this.textPaint.getFontMetricsInt();
                // Places the text baseline so that the text's lowest extent sits textGap above the
                // leader line.
                float textY = (y - fmi.bottom) - this.textGap;
                // The one-pixel tolerance sends a label lying straight above or below the centre
                // to the right-hand side.
                if (1.0f + x > centreX) {
                    this.textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawLine(x, y, x + this.lineLength, y, this.slicePaint);
                    canvas.drawText(((PieSlice) this.items.get(i)).getLabel(), this.textGap + x, textY, this.textPaint);
                } else {
                    this.textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawLine(x, y, x - this.lineLength, y, this.slicePaint);
                    canvas.drawText(((PieSlice) this.items.get(i)).getLabel(), x - this.textGap, textY, this.textPaint);
                }
            }
            lastPieAngle += sliceAngle;
        }
        // Painting the white disc last cuts the centre out of every slice and turns the pie into a
        // ring.
        this.piePaint.setColor(-1);
        canvas.drawCircle(centreX, centreY, innerRadius, this.piePaint);
        this.textPaint.setColor(-16777216);
        this.textPaint.setTextSize(this.centerTextSize);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fmi2 = this.textPaint.getFontMetricsInt();
        canvas.drawText("行业分布", centreX, centreY, this.textPaint);
        // fmi2.top is negative, so the second line's baseline lands one font top-extent below the
        // first line's baseline.
        float detailY = centreY - fmi2.top;
        this.textPaint.setColor(getResources().getColor(2131165231));
        canvas.drawText("详情>", centreX, detailY, this.textPaint);
    }

    /**
     * Labels are turned off when there are more than six items or when any item holds under a
     * tenth of the total. If the counts sum to zero, no slices are added and only the grey ring
     * and the centre text are drawn. Example: counts 3 and 1 give fractions 0.75 and 0.25, which
     * become slices of 270 and 90 degrees, with labels shown.
     */
    public void setData(List industryStatList) {
        this.items.clear();
        this.showLabels = true;
        int c = industryStatList.size();
        if (c > 6) {
            this.showLabels = false;
        }
        int sum = 0;
        for (int i = 0; i < c; i++) {
            sum += ((IndustryItem) industryStatList.get(i)).getStockCount();
        }
        if (sum > 0) {
            for (int i2 = 0; i2 < c; i2++) {
                IndustryItem is = (IndustryItem) industryStatList.get(i2);
                int stockCount = is.getStockCount();
                String name = is.getName();
                // The label text is the industry name followed by its stock count.
                String stockCountText = String.format("%s %d只", name, Integer.valueOf(stockCount));
                float f = (float) stockCount / sum;
                if (f < 0.1d) {
                    this.showLabels = false;
                }
                this.items.add(new PieSlice(this, is.getColor(), f, stockCountText));
            }
        }
        invalidate();
    }
}
