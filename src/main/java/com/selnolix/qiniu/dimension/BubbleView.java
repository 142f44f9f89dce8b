/*
 * Draws a popup bubble: wrapped text with an arrow and a horizontal line under it, plus an
 * optional row of two colored label boxes with captions. Callers set the text with setContent,
 * then call getAnchorPoint to choose the arrow direction and get the view's placement, then let
 * onDraw paint. onDraw draws nothing until both calls have run. onDraw picks one of four layouts
 * from position, drawArrow records where the line ends on the right, and drawLabel uses that end
 * and the label extent to resize the view through its layout params.
 */
package com.selnolix.qiniu.dimension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.selnolix.qiniu.util.DensityUtil;

public class BubbleView extends View {
    private String text;
    /**
     * Built by setContent and null until then; getAnchorPoint returns null and onDraw draws
     * nothing while it is null.
     */
    private StaticLayout layout;
    private TextPaint textPaint;

    /**
     * 用来画标签
     */
    private Paint labelPaint;

    /**
     * 标签左方文字
     */
    private String leftLabel;
    /**
     * 标签右方文字
     */
    private String rightLabel;

    /**
     * 标签小方框笔刷
     */
    private Paint boxPaint;
    /**
     * 基线数据标签小方框背景色
     */
    private int baseColor;
    /**
     * 对比数据标签小方框背景色
     */
    private int compareColor;

    private Paint linePaint;

    private Context context;

    /**
     * 气泡弹出的箭头的位置
     */
    private ArrowPosition position;

    private int arrowWidth;
    private int arrowHeight;

    /**
     * 最大宽度
     */
    private int maxWidth;

    /**
     * 横线最右端的X坐标
     */
    private int lineEndX = 0;

    public BubbleView(Context context) {
        super(context);
        this.context = context;

        // 初始化标签部分的笔头
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(DensityUtil.spToPx(this.context, 14.0F));
        labelPaint.setColor(0xff333333);

        // 最大宽度110
        maxWidth = DensityUtil.dpToPx(this.context, 110.0F);

        // 箭头高宽
        arrowWidth = DensityUtil.dpToPx(this.context, 6.0F);
        arrowHeight = DensityUtil.dpToPx(this.context, 9.0F);

        // 箭头和横线的笔头
        linePaint = new Paint();
        linePaint.setColor(0xffeddcc8);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(this.context, 1.0F));

        baseColor = 0xffffa366;
        compareColor = 0xff7dd1bc;

        // 标签部分的小方框画笔
        boxPaint = new Paint();
    }

    /**
     * 画箭头
     *
     * @param canvas 画布
     * @param p1     第一个点
     * @param p2     第二个点
     * @param p3     第三个点
     */
    private void drawArrow(Canvas canvas, Point p1, Point p2, Point p3) {
        // The path is stroked, not filled: p1 to p2 is the slanted arrow edge and p2 to p3 is the
        // horizontal line under the text.
        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        // In every onDraw branch the farther of p1 and p3 lies at maxWidth + arrowWidth. drawLabel
        // uses this as the minimum view width, so drawArrow must run before drawLabel.
        canvas.drawPath(path, linePaint);

        // 同时记下横线最右端的横座标，这里获得最伸出的那个点
        lineEndX = p1.x > p3.x ? p1.x : p3.x;
    }

    /**
     * 画标签文字
     */
    private void drawLabel(Canvas canvas, String leftText, String rightText, int startX, int startY) {
        // Without a left label, no box, no right text and no resize happen.
        if (TextUtils.isEmpty(leftText)) {
            return;
        }

        // Both boxes are 5dp squares with this same top edge; only left and right change for the
        // second box.
        Rect rect = new Rect();
        rect.left = startX;
        rect.top = startY;
        rect.right = rect.left + DensityUtil.dpToPx(context, 5.0F);
        rect.bottom = rect.top + DensityUtil.dpToPx(context, 5.0F);

        // 画基线文字标签
        boxPaint.setColor(baseColor);
        canvas.drawRect(rect, boxPaint);
        // The caption baseline sits 6dp below the box top and starts 3dp right of the box.
        startY += DensityUtil.dpToPx(context, 6.0F);
        startX = rect.right + DensityUtil.dpToPx(context, 3.0F);
        canvas.drawText(leftText, startX, startY, labelPaint);

        // 画对比文字标签
        rect.left = (int) (startX + (labelPaint.measureText(leftText) + DensityUtil.dpToPx(context, 13.0F)));
        // The second box starts 13dp after the end of the left caption.
        rect.right = rect.left + DensityUtil.dpToPx(context, 5.0F);
        boxPaint.setColor(compareColor);
        canvas.drawRect(rect, boxPaint);
        startX = rect.right + DensityUtil.dpToPx(context, 3.0F);
        // When the right caption is empty, its colored box is still drawn.
        if (!TextUtils.isEmpty(rightText)) {
            canvas.drawText(rightText, startX, startY, labelPaint);
            startX += (int) labelPaint.measureText(rightText);
        }

        // 标签文字也占长度，需要重新设置View的长宽
        startY = startY + (int) labelPaint.getTextSize();

        // This needs layout params to be set already. At this point startX and startY mark the
        // right and bottom edges of the label row.
        int width = getLayoutParams().width;
        int height = getLayoutParams().height;
        // The width never drops below the line end. For example, at density 1 a label row ending
        // at 90px still gives 110 + 6 = 116px.
        if (startX < lineEndX) {
            startX = lineEndX;
        }

        // requestLayout is called only when a size changes, so the redraw it causes finds matching
        // sizes and stops there.
        if (height != startY || width != startX) {
            getLayoutParams().width = (startX);
            getLayoutParams().height = (startY);
            requestLayout();
        }
    }

    /**
     * Returns the top-left point at which to place the view so that the arrow tip lands on anchor,
     * and stores position for onDraw. Example at density 1 with a 40px layout and SHOW_LEFT_UP: y
     * = anchor.y − (40 − 9) − 5 = anchor.y − 36, and onDraw puts the tip at h − arrowHeight = 45 −
     * 9 = 36 inside the view.
     */
    public PointF getAnchorPoint(ArrowPosition position, PointF anchor) {
        if (layout == null) {
            return null;
        }
        PointF p = new PointF();
        p.x = anchor.x;
        p.y = anchor.y;

        this.position = position;

        if (position == ArrowPosition.SHOW_LEFT_UP) {
            p.y -= layout.getHeight() - arrowHeight;
        } else if (position == ArrowPosition.SHOW_LEFT_DOWN) {
            p.y -= layout.getHeight() + arrowHeight;
        } else if (position == ArrowPosition.SHOW_RIGHT_DOWN) {
            // For the right cases the tip is at the view's right edge, x = maxWidth + arrowWidth,
            // so the view shifts left by that amount.
            p.x -= maxWidth + arrowWidth;
            p.y -= layout.getHeight() + arrowHeight;
        } else if (position == ArrowPosition.SHOW_RIGHT_UP) {
            p.x -= maxWidth + arrowWidth;
            p.y -= layout.getHeight() - arrowHeight;
        }

        // This matches the 5dp gap that onDraw adds to the layout height to get h.
        p.y -= DensityUtil.dpToPx(context, 5.0F);

        return p;
    }

    public void setRightLabel(String rightLabel) {
        this.rightLabel = rightLabel;
        invalidate();
    }

    /**
     * Does not invalidate or resize the view; getAnchorPoint needs the layout this builds.
     */
    public void setContent(String content, String leftLabel) {
        if (content == null) {
            content = "";
        }
        text = content;
        this.leftLabel = leftLabel;
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.spToPx(context, 12.5f));
        textPaint.setColor(0xff333333);

        // The layout width is the single-line text width capped at maxWidth. An 80px text stays on
        // one 80px line, while a 200px text is laid out 110px wide and wraps.
        int w = (int) textPaint.measureText(text);
        if (w > maxWidth) {
            w = maxWidth;
        }
        layout = new StaticLayout(text, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1,
                0, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout != null) {
            // 计算文字框下方横线的纵坐标
            int h = layout.getHeight() + DensityUtil.dpToPx(context, 5.0F);

            // Left cases: the tip is at x = 0, the corner p2 is at (arrowWidth, h), and the line
            // runs to arrowWidth + maxWidth. UP puts the tip arrowHeight above the line; DOWN puts
            // it below.
            if (position == ArrowPosition.SHOW_LEFT_UP) {
                Point p1 = new Point();
                p1.x = 0;
                p1.y = h - arrowHeight;

                Point p2 = new Point(p1);
                p2.x += arrowWidth;
                p2.y += arrowHeight;

                Point p3 = new Point(p2);
                p3.x += maxWidth;

                drawArrow(canvas, p1, p2, p3);

                // Labels start 7dp right of and 7dp below the corner.
                Point p4 = new Point(p2);
                p4.y += DensityUtil.dpToPx(context, 7.0F);
                p4.x += DensityUtil.dpToPx(context, 7.0F);
                drawLabel(canvas, leftLabel, rightLabel, p4.x, p4.y);

                // The translation comes after drawLabel so the labels use unshifted coordinates.
                // The text is drawn from y = 0, indented by arrowWidth + 5dp.
                canvas.translate(arrowWidth + DensityUtil.dpToPx(context, 5.0F), 0);
                layout.draw(canvas);
            } else if (position == ArrowPosition.SHOW_LEFT_DOWN) {
                Point p1 = new Point();
                p1.x = 0;
                p1.y = h + arrowHeight;

                Point p2 = new Point(p1);
                p2.x += arrowWidth;
                p2.y -= arrowHeight;

                Point p3 = new Point(p2);
                p3.x += maxWidth;

                drawArrow(canvas, p1, p2, p3);

                Point p4 = new Point(p2);
                p4.y += DensityUtil.dpToPx(context, 7.0F);
                p4.x += DensityUtil.dpToPx(context, 7.0F);
                drawLabel(canvas, leftLabel, rightLabel, p4.x, p4.y);

                canvas.translate(arrowWidth + DensityUtil.dpToPx(context, 5.0F), 0);
                layout.draw(canvas);
            } else if (position == ArrowPosition.SHOW_RIGHT_DOWN) {
                // This mirrors the left cases: the tip is at the right edge, the line runs from
                // the corner back to x = 0, and labels start at x = 0.
                Point p1 = new Point();
                p1.x = maxWidth + arrowWidth;
                p1.y = h + arrowHeight;

                Point p2 = new Point(p1);
                p2.x -= arrowWidth;
                p2.y -= arrowHeight;

                Point p3 = new Point(p2);
                p3.x -= maxWidth;

                drawArrow(canvas, p1, p2, p3);

                Point p4 = new Point(p2);
                p4.y += DensityUtil.dpToPx(context, 7.0F);

                drawLabel(canvas, leftLabel, rightLabel, 0, p4.y);

                // 文字居左，文字宽度不足时向右移动，使其靠右
                if (layout.getWidth() < maxWidth - DensityUtil.dpToPx(context, 5.0F)) {
                    // Short text is shifted so it ends 5dp before maxWidth. With maxWidth 110 and
                    // a 60px layout, the shift is 45 and the text spans 45 to 105. Text 105px or
                    // wider stays at x = 0.
                    canvas.translate(maxWidth - layout.getWidth() - DensityUtil.dpToPx(context, 5.0F), 0);
                }

                layout.draw(canvas);
            } else if (position == ArrowPosition.SHOW_RIGHT_UP) {
                // Same as SHOW_RIGHT_DOWN, except the tip sits arrowHeight above the line.
                Point p1 = new Point();
                p1.x = maxWidth + arrowWidth;
                p1.y = h - arrowHeight;

                Point p2 = new Point(p1);
                p2.x -= arrowWidth;
                p2.y += arrowHeight;

                Point p3 = new Point(p2);
                p3.x -= maxWidth;

                drawArrow(canvas, p1, p2, p3);

                Point p4 = new Point(p2);
                p4.y += DensityUtil.dpToPx(context, 7.0F);

                drawLabel(canvas, leftLabel, rightLabel, 0, p4.y);

                // 文字居左，文字宽度不足时向右移动，使其靠右
                if (layout.getWidth() < maxWidth - DensityUtil.dpToPx(context, 5.0F)) {
                    // Same right alignment as in SHOW_RIGHT_DOWN.
                    canvas.translate(maxWidth - layout.getWidth() - DensityUtil.dpToPx(context, 5.0F), 0);
                }

                layout.draw(canvas);
            }
        }
    }

    public void setBaseColor(int baseColor) {
        // Unlike setRightLabel, this does not invalidate, so the new color appears on the next
        // draw; the same holds for setCompareColor.
        this.baseColor = baseColor;
    }

    public void setCompareColor(int compareColor) {
        this.compareColor = compareColor;
    }
}
