/*
 * Draws a pie of up to four slices for money flowing in and out. Each slice gets a coloured box
 * with its percentage, a triangle pointing from the ring to the box and a name beside it, and a
 * small title disc sits in the middle. setData turns the four amounts into fractions of their sum
 * and keeps only the non-zero ones. onDraw sweeps them clockwise from the 3 o'clock position,
 * using the size cached by the pre-draw listener. ArcPoint turns a slice's mid-angle into screen
 * coordinates so the triangle and box line up with that slice.
 */
package com.selnolix.qiniu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selnolix.qiniu.model.StockMoney;
import com.selnolix.qiniu.util.DensityUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 今日资金仪表盘控件
 * 
 */
public class StockMoneyPieView extends View {
	private int measuredHeight;
	private int measuredWidth;
	private Paint slicePaint, ringPaint;
	private Paint labelPaint;

	private int lineStartOffset;
	private int lineGap;
	private int lineLength;
	private int labelHalfWidth;
	private int labelHalfHeight;
	private int percentTextSize;
	private int labelTextSize;
	private int titleTextSize;

	private final int ringColor = 0xFFCCD7E4;
	private final int whiteColor = 0xFFFFFFFF;// 背景颜色

	private ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
	/**
	 * One reusable helper; each computePoint call overwrites the previous result, so its getters
	 * must be read before the next call.
	 */
	private ArcPoint pointHelper = new ArcPoint();
	private ViewTreeObserver.OnPreDrawListener preDrawListener;

	public StockMoneyPieView(Context context) {
		super(context);
		init(context);
	}

	public StockMoneyPieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StockMoneyPieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		
		if(Build.VERSION.SDK_INT >= 14){
			// A software layer lets the BlurMaskFilter set on the paints be applied when the
			// window is hardware accelerated.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		lineStartOffset = DensityUtil.dpToPx(context, 5);
		lineGap = DensityUtil.dpToPx(context, 10);

		lineLength = DensityUtil.dpToPx(context, 45);

		labelHalfWidth = DensityUtil.dpToPx(context, 22);// px
		labelHalfHeight = DensityUtil.dpToPx(context, 13);// px

		percentTextSize = DensityUtil.dpToPx(context, 15);// dp textSize
		labelTextSize = DensityUtil.dpToPx(context, 15);// dp textSize
		titleTextSize = DensityUtil.dpToPx(context, 20);

		ViewTreeObserver vto = getViewTreeObserver();
		preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				measuredHeight = getMeasuredHeight();
				measuredWidth = getMeasuredWidth();
				return true;
			}
		};
		vto.addOnPreDrawListener(preDrawListener);

		BlurMaskFilter PaintBGBlur = new BlurMaskFilter(1,
				BlurMaskFilter.Blur.INNER);

		slicePaint = new Paint();
		slicePaint.setStyle(Style.FILL);
		slicePaint.setStrokeWidth(4);
		slicePaint.setMaskFilter(PaintBGBlur);
		slicePaint.setAntiAlias(true);

		ringPaint = new Paint();
		ringPaint.setColor(ringColor);
		ringPaint.setStyle(Style.FILL);
		ringPaint.setStrokeWidth(4);
		ringPaint.setMaskFilter(PaintBGBlur);
		ringPaint.setAntiAlias(true);

		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Align.CENTER);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewTreeObserver vto = getViewTreeObserver();
		// The listener was already added in init, so removing it first keeps it from being
		// registered twice.
		vto.removeOnPreDrawListener(preDrawListener);
		vto.addOnPreDrawListener(preDrawListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(whiteColor);

		// part1 计算圆环中心和以及圆环半径和圆环有效区域
		float cirX = measuredWidth / 2;// 绘制区域的中心X
		float cirY = measuredHeight / 2;// 绘制区域的中心Y

		// The ring radius is a quarter of the width (integer division), leaving the outer area for
		// the triangles and label boxes; width 400 gives radius 100 and an inset of 4.
		float radius = measuredWidth / 4;// ring的半径
		float VALID_AREA_OFFSET = radius / 25;
		// Slices use a rectangle inset by VALID_AREA_OFFSET, so the ringColor circle drawn beneath
		// shows as a thin rim around them.
		float arcLeft = cirX - radius + VALID_AREA_OFFSET;// 饼状图有效区域左上角X
		float arcTop = cirY - radius + VALID_AREA_OFFSET;// 饼状图有效区域左上角Y
		float arcRight = cirX + radius - VALID_AREA_OFFSET;// 饼状图有效区域右下角X
		float arcBottom = cirY + radius - VALID_AREA_OFFSET;// 饼状图有效区域右下角Y

		RectF arcRF0 = new RectF(arcLeft, arcTop, arcRight, arcBottom);

		// part2 绘制带比值划分的圆环
		ringPaint.setColor(ringColor);// ringColor
		canvas.drawCircle(cirX, cirY, radius, ringPaint);

		float CurrPer = 0;
		float Percentage;
		float startX, startY;
		RectF rcPromt;
		int dataLen = slices.size();
		for (int i = 0; i < dataLen; i++) {
			// Sweep in degrees, rounded to two decimals, so a fraction of 0.25 gives 90. drawArc
			// starts at 3 o'clock and runs clockwise, and CurrPer holds where the next slice
			// begins.
			Percentage = 360 * slices.get(i).getPercent();
			Percentage = Math.round(Percentage * 100) / 100f;

			slicePaint.setColor(slices.get(i).getBgColor());
			canvas.drawArc(arcRF0, CurrPer, Percentage, true, slicePaint);

			// part3 从圆心到各分区计算一条延长线
			Path path = new Path();

			// The triangle starts just outside the ring at the slice's mid-angle, and the box
			// centre lies lineLength beyond the ring in the same direction.
			pointHelper.computePoint(cirX, cirY, radius + lineStartOffset,
					CurrPer + Percentage / 2);

			startX = pointHelper.getPointX();
			startY = pointHelper.getPointY();
			path.moveTo(startX, startY);
			pointHelper.computePoint(cirX, cirY, radius + lineLength, CurrPer
					+ Percentage / 2);
			float centerX = pointHelper.getPointX();
			float centerY = pointHelper.getPointY();
			rcPromt = new RectF(centerX - labelHalfWidth, centerY
					- labelHalfHeight, centerX + labelHalfWidth, centerY
					+ labelHalfHeight);

			// When the start point lies within the box's vertical span (a slice near the left or
			// right), the triangle base is vertical, otherwise horizontal, so the triangle opens
			// toward the box; path.close makes the three points a filled wedge in the slice
			// colour.
			if (startY < rcPromt.bottom && startY > rcPromt.top) {
				path.lineTo(centerX, centerY - lineGap);
				path.lineTo(centerX, centerY + lineGap);
			} else {
				path.lineTo(centerX - lineGap, centerY);
				path.lineTo(centerX + lineGap, centerY);
			}
			path.close();
			canvas.drawPath(path, slicePaint);

			// part4 绘制分区占比框框
			canvas.drawRect(rcPromt, slicePaint);

			labelPaint.setTextSize(percentTextSize);
			FontMetricsInt fontMetrics = labelPaint.getFontMetricsInt();

			// Centres the text vertically: offset by half the spare height, then subtract the
			// negative ascent to get the baseline.
			float baseline = (rcPromt.top)
					+ ((rcPromt.bottom - rcPromt.top - fontMetrics.bottom + fontMetrics.top) / 2)
					- fontMetrics.top;
			labelPaint.setColor(whiteColor);
			
			float valuePercent = slices.get(i).getPercent() * 100;
			
			String drawPercent;
			// Small shares keep two decimals so they do not read as 0.0: 0.5 gives "0.50%" and
			// 12.345 gives "12.3%".
			if(valuePercent > 1){
				drawPercent = new DecimalFormat("0.0").format(valuePercent) + "%";
			}else{
				drawPercent = new DecimalFormat("0.00").format(valuePercent) + "%";
			}
			
			canvas.drawText(drawPercent, centerX, baseline, labelPaint);

			// part5 绘制分区基本说明文字
			labelPaint.setTextSize(labelTextSize);
			labelPaint.setColor(0xFF000000);
			fontMetrics = labelPaint.getFontMetricsInt();
			// A start point below the box means the box lies above the ring, so the name goes
			// above the box; otherwise it goes below, which keeps the name away from the ring.
			if (startY > rcPromt.bottom) {
				canvas.drawText(slices.get(i).getLabel(),
						(rcPromt.left + rcPromt.right) / 2, rcPromt.top
								- fontMetrics.bottom, labelPaint);
			} else {
				canvas.drawText(slices.get(i).getLabel(),
						(rcPromt.left + rcPromt.right) / 2, rcPromt.bottom
								- fontMetrics.top, labelPaint);
			}

			CurrPer += Percentage;
		}

		// part6 绘制同心绘制圆环并填充文字 “今日资金”
		radius /= 2;// 中间dial盘最大的radius
		ringPaint.setColor(whiteColor);
		canvas.drawCircle(cirX, cirY, radius, ringPaint);
		ringPaint.setColor(ringColor);// ringColor
		canvas.drawCircle(cirX, cirY, radius - VALID_AREA_OFFSET, ringPaint);

		labelPaint.setColor(0xFF000000);
		labelPaint.setTextSize(titleTextSize);

		FontMetricsInt fontMetrics = labelPaint.getFontMetricsInt();
		// arcRF0 shares the circle's centre, so this baseline centres the title vertically on the
		// pie.
		float baseline = arcRF0.top
				+ ((arcRF0.bottom - arcRF0.top - fontMetrics.bottom + fontMetrics.top) / 2)
				- fontMetrics.top;
		canvas.drawText("今日资金", cirX, baseline, labelPaint);
	}

	// 主力流入的资金+主力流出的资金+散户流入的资金+散户流出的资金
	public void setData(StockMoney stockMoney) {
		double mainIn = stockMoney.getMainIn();
		double mainOut = stockMoney.getMainOut();
		double minorIn = stockMoney.getMinorIn();
		double minorOut = stockMoney.getMinorOut();
		
		// Sum of the four amounts; each slice is its share of this sum.
		double total = mainIn + mainOut + minorIn + minorOut;

		slices.clear();
		// Zero amounts are skipped, so no empty slice or label is drawn. The order here is the
		// clockwise order from 3 o'clock: minorOut 10, mainOut 30, mainIn 40 and minorIn 20 give
		// sweeps of 36, 108, 144 and 72 degrees.
		if (minorOut != 0) {
			slices.add(new PieSlice(0xFF39860E, (float) (minorOut / total), "散户流出"));
		}
		if (mainOut != 0) {
			slices.add(new PieSlice(0xFF4AA014, (float) (mainOut / total), "主力流出"));
		}
		if (mainIn != 0) {
			slices.add(new PieSlice(0xFFDC5E0A, (float) (mainIn / total), "主力流入"));
		}
		if (minorIn != 0) {
			slices.add(new PieSlice(0xFFC00F0F, (float) (minorIn / total), "散户流入"));
		}
		

		invalidate(); // 重绘页面
	}

	private class ArcPoint {
		private float pointX = 0;
		private float pointY = 0;

		/**
		 * Stores in pointX and pointY the point at distance radius and angle cir_angle, in degrees
		 * clockwise from 3 o'clock, the same way drawArc measures. Every branch reduces to (cir_x
		 * + cos·radius, cir_y + sin·radius) with y growing downward, so 45 degrees at radius 100
		 * lands about 70.7 right of and 70.7 below the centre. Angles of 270 and above, including
		 * 360 or more, fall into the last branch.
		 */
		public void computePoint(float cir_x, float cir_y, float radius,
				float cir_angle) {
			float arcAngle = (float) (cir_angle * Math.PI / 180);// 将角度转换成弧度

			if (cir_angle < 90) {
				pointX = cir_x + (float) Math.cos(arcAngle) * radius;
				pointY = cir_y + (float) Math.sin(arcAngle) * radius;
			} else if (cir_angle == 90) {
				pointX = cir_x;
				pointY = cir_y + radius;
			} else if (cir_angle > 90 && cir_angle < 180) {
				arcAngle = (float) ((180 - cir_angle) * Math.PI / 180);
				pointX = cir_x - (float) Math.cos(arcAngle) * radius;
				pointY = cir_y + (float) Math.sin(arcAngle) * radius;
			} else if (cir_angle == 180) {
				pointX = cir_x - radius;
				pointY = cir_y;
			} else if (cir_angle > 180 && cir_angle < 270) {
				arcAngle = (float) ((cir_angle - 180) * Math.PI / 180);
				pointX = cir_x - (float) Math.cos(arcAngle) * radius;
				pointY = cir_y - (float) Math.sin(arcAngle) * radius;
			} else if (cir_angle == 270) {
				pointX = cir_x;
				pointY = cir_y - radius;
			} else {
				arcAngle = (float) ((360 - cir_angle) * Math.PI / 180);
				pointX = cir_x + (float) Math.cos(arcAngle) * radius;
				pointY = cir_y - (float) Math.sin(arcAngle) * radius;
			}
		}

		public float getPointX() {
			return pointX;
		}

		public float getPointY() {
			return pointY;
		}
	}

	/**
	 * Drawing data for one slice: fill colour, fraction of the total from 0 to 1, and the name
	 * shown beside its box.
	 */
	private class PieSlice {
		private int bgColor;
		private float percent;
		private String label;

		public PieSlice(int bgColor, float percent, String prompt) {
			this.bgColor = bgColor;
			this.percent = percent;
			this.label = prompt;
		}

		public int getBgColor() {
			return bgColor;
		}

		public String getLabel() {
			return label;
		}

		public float getPercent() {
			return percent;
		}
	}

}
