/*
 * Draws a two-bar chart of two signed integers, with a baseline, value labels and a two-entry
 * legend. Sizes, paint and colours come from initGeometry, which runs on every measure pass and
 * derives everything from the measured width and height. setValues turns the raw numbers into bar
 * ratios and directions and then invalidates, so onDraw only reads the prepared fields. onDraw
 * uses the paint created in initGeometry, so it depends on a measure pass having run first.
 */
package com.selnolix.qiniu.ui.personal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.Logger2;

public class ProfitAndLossView extends View {

    private int barWidth;
    private int valueTextSize;
    private int legendTextSize;
    private int blackColor;
    private int riseColor;
    private int slumpColor;
    private Rect riseLegendRect;
    private Rect slumpLegendRect;
    private int chartHeight;
    private int chartTop;
    private Paint paint;
    private Context context;
    /**
     * Raw signed values, shown as-is in the bar labels.
     */
    private int stockValue;// 股票
    private int lossValue;// 求败

    /**
     * Absolute values; the larger of the two, maxAbs, is the scale that makes the bigger bar fill
     * the whole chart height.
     */
    private int absStock;// 股票
    private int absLoss;// 求败
    private int maxAbs;

    /**
     * Bar heights as fractions of chartHeight, in the range 0 to 1.
     */
    private float stockRatio;// 股票
    private float lossRatio;// 求败
    /**
     * A value of zero counts as up, so its zero-height bar uses the rise colour.
     */
    private boolean stockUp;// 股票
    private boolean lossUp;// 求败

    public ProfitAndLossView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ProfitAndLossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ProfitAndLossView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger2.debug("ProfitAndLossView", getHeight() + "," + getWidth());
        // Geometry is rebuilt on every measure pass, so it follows size changes without any
        // separate call.
        initGeometry();
    }

    // 布局
    private void initGeometry() {
        valueTextSize = DensityUtil.dpToPx(context, 16.0F);
        legendTextSize = DensityUtil.dpToPx(context, 16.0F);

        paint = new Paint();
        paint.setAntiAlias(true);
        // For a 600 by 405 view: the integer steps 405/10*3 give chartHeight 120, chartTop 40
        // (baseline at 160) and barWidth 100. flagWidth is 25, so the rise legend square is (50,
        // 370, 75, 395), 10 px above the bottom.
        chartHeight = getMeasuredHeight() / 10 * 3;
        barWidth = getMeasuredWidth() / 6;
        chartTop = getMeasuredHeight() / 10;
        int flagWidth = barWidth / 4;
        riseLegendRect = new Rect(barWidth / 2, getMeasuredHeight() - flagWidth - 10, barWidth / 2 + flagWidth, getMeasuredHeight() - 10);
        // The second legend square is mirrored into the right half, starting at width/2 +
        // barWidth/2, which is 350 for width 600.
        slumpLegendRect = new Rect(getMeasuredWidth() / 2 + barWidth / 2, getMeasuredHeight() - flagWidth - 10, getMeasuredWidth() / 2 + barWidth / 2
                + flagWidth, getMeasuredHeight() - 10);
        riseColor = getResources().getColor(R.color.stock_rise);
        slumpColor = getResources().getColor(R.color.stock_slumped);
        blackColor = getResources().getColor(R.color.black);
    }

    /**
     * Example: stock 50 and defeat -200 give maxAbs 200, so stockRatio is 0.25 drawn upward and
     * lossRatio is 1.0 drawn downward. When both values are 0, the ratios are set to 0 to avoid
     * dividing by zero, and the bars have no height.
     */
    public void setValues(int stock, int defeat) {
        stockValue = stock;
        lossValue = defeat;

        absStock = Math.abs(stockValue);
        absLoss = Math.abs(lossValue);
        if (absStock > absLoss) {
            maxAbs = absStock;
        } else {
            maxAbs = absLoss;
        }

        stockUp = stockValue >= 0;
        lossUp = lossValue < 0 ? false : true;

        if (maxAbs != 0) {
            stockRatio = (float) absStock / maxAbs;
            lossRatio = (float) absLoss / maxAbs;
        } else {
            stockRatio = 0;
            lossRatio = 0;
        }

        invalidate();
    }

    /**
     * Draws one barWidth-wide bar from the baseline at chartTop + chartHeight. An up bar rises
     * chartHeight * value with its label one text size below the baseline; a down bar hangs below
     * with its label just above the baseline. With the sizes above and ratio 0.25, an up bar spans
     * y 130 to 160. The label starts 20 px left of the bar.
     */
    private void drawBar(Canvas canvas, int startX, float value, boolean isUp, String txt) {
        Rect rect = new Rect();
        rect.left = startX;
        rect.right = barWidth + startX;
        int textY;
        if (isUp) {
            rect.top = chartTop + chartHeight - (int) (chartHeight * value);
            rect.bottom = chartTop + chartHeight;
            textY = rect.bottom + valueTextSize;
            paint.setColor(riseColor);
        } else {
            rect.top = chartTop + chartHeight;
            rect.bottom = chartTop + chartHeight + (int) (chartHeight * value);
            textY = rect.top - valueTextSize / 3;
            paint.setColor(slumpColor);
        }
        canvas.drawRect(rect, paint);
        canvas.drawText(txt, startX - 20, textY, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(blackColor);
        // 基准线
        canvas.drawLine(0, chartHeight + chartTop, getWidth(), chartHeight + chartTop, paint);
        paint.setTextSize(valueTextSize);
        drawBar(canvas, barWidth, stockRatio, stockUp, "股票: " + stockValue);
        // The second bar starts at width/2 + barWidth, which is 400 for width 600, so each bar
        // sits one bar width into its half.
        drawBar(canvas, getWidth() / 2 + barWidth, lossRatio, lossUp, "求败: " + lossValue);
        paint.setTextSize(legendTextSize);
        paint.setColor(riseColor);
        canvas.drawRect(riseLegendRect, paint);
        canvas.drawText("盈利资金", riseLegendRect.right + 10, riseLegendRect.bottom, paint);
        paint.setColor(slumpColor);
        canvas.drawRect(slumpLegendRect, paint);
        canvas.drawText("亏损资金", slumpLegendRect.right + 10, slumpLegendRect.bottom, paint);
    }

}
