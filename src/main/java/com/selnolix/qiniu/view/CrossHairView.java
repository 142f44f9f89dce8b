/*
 * Draws a single-point crosshair: a horizontal and a vertical line through a point the caller
 * sets, with a translucent halo and a solid blue dot at the crossing. setPosition stores the
 * point, and onDraw reads it together with four margins that inset where the lines start and end.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.selnolix.qiniu.util.DensityUtil;

/**
 * 交叉的线路跟随Layout，根据大小来决定绘制的子View的坐标位置
 *
 */
public class CrossHairView extends View {
    private Paint axisPaint;
    private Paint circlePaint;
    private Paint haloPaint;
    private Paint textPaint;

    /**
     * Insets in pixels applied by onDraw to the line ends; they start at 0, so the lines span the
     * full view.
     */
    private float topMargin;
    private float bottomMargin;
    private float leftMargin;
    private float rightMargin;

    private float dotRadius;
    private float haloRadius;

    private float pointX;
    private float pointY;

    public CrossHairView(Context context) {
        super(context);

        initPaints(context);
    }

    private void initPaints(Context context) {
        axisPaint = new Paint();
        // 坐标轴的定义
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));

        circlePaint = new Paint();
        // 0x3399FF has a zero alpha byte, so the setAlpha(255) below is what makes the dot
        // visible.
        circlePaint.setColor(0x3399FF);
        circlePaint.setAntiAlias(true);
        circlePaint.setAlpha(255);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));

        // 可以画上粗点,而不是仅仅3个点点轮廓
        haloPaint = new Paint();
        haloPaint.setColor(0x3399FF);
        // Alpha 38 of 255 (about 15%) makes the 4.5dp halo a faint ring around the 2.5dp dot.
        haloPaint.setAlpha(38);
        haloPaint.setAntiAlias(true);
        haloPaint.setStyle(Paint.Style.FILL);
        haloRadius = DensityUtil.dpToPx(context, 4.5f);

        dotRadius = DensityUtil.dpToPx(context, 2.5f);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(DensityUtil.spToPx(context, 12f));
        textPaint.setAntiAlias(true);
    }

    /**
     * Only stores the point; the caller must invalidate() for the crosshair to move on screen.
     */
    public void setPosition(float x, float y) {
        pointX = x;
        pointY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 指定Canvas画布下的线共经过两个点的
        canvas.drawLine(leftMargin, pointY, getWidth() - rightMargin, pointY, axisPaint);
        canvas.drawLine(pointX, topMargin, pointX, getHeight() - bottomMargin, axisPaint);

        // 点的绘制
        canvas.drawCircle(pointX, pointY, haloRadius, haloPaint);
        // Drawn after the halo so the solid dot sits on top of it.
        canvas.drawCircle(pointX, pointY, dotRadius, circlePaint);
    }

    /**
     * Replaces the 1dp default, in raw pixels, for both lines.
     */
    public void setLineWidth(float width) {
        axisPaint.setStrokeWidth(width);
    }
}
