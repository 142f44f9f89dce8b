/*
 * Draws a donut chart in layers: a gray disc, one colored wedge per slice laid clockwise from the
 * 0° position, a white inner disc that hollows it into a ring, and then center text. Subclasses
 * fill the protected items list with fractions, set labelsVisible and invalidate, and onDraw reads
 * both on every pass. The radius follows expandedHeight, which a pre-draw listener recomputes from
 * the measured height while the view is attached.
 */
package com.selnolix.qiniu.view.StockPie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图组件
 */
public class PieChartView extends View {

	private static final String TAG = PieChartView.class.getSimpleName();
	// 标签离饼间距
	private int labelOffset;  
	// 标签字号
	private int labelTextSize;
	// 中心区字号
	private int centerTextSize;

	/**
	 * Height as of the last pre-draw, and that height times 1.35; onDraw sizes the ring from the
	 * latter.
	 */
	private int measuredHeight;
	private int expandedHeight;
	private Paint slicePaint;
	// 灰色
	private Paint grayPaint;
	// 文字画笔
	private Paint textPaint;
	private int lineLength;
	private int textPadding;
	private int dotRadius;
	// 描述灰色部分
	private final int grayColor = 0xFFCCD7E4;
	// 白色
	private final int whiteColor = 0xFFFFFFFF;

	/**
	 * Set by subclasses; when false, onDraw draws wedges only, with no dots, leader lines or label
	 * text.
	 */
	protected boolean labelsVisible = true;
	private boolean labelsEnabled = true;

	private ArcPoint arcPoint = new ArcPoint();
	private ViewTreeObserver.OnPreDrawListener preDrawListener;
	protected List<PieSlice> items = new ArrayList<PieSlice>();
	
	/**
	 * 饼图中心显示的提示描述
	 */
	private String promptTag = "";

	public PieChartView(Context context) {
		super(context);
		init(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}



	@SuppressLint("NewApi")
	private void init(Context context) {
		// Mask filters such as the blur on the slice paints are drawn only by the software
		// pipeline, so the view is moved off hardware acceleration.
		if (Build.VERSION.SDK_INT >= 14) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		labelOffset = DensityUtil.dpToPx(context, 15.0f);
		textPadding = DensityUtil.dpToPx(context, 2.0f);
		dotRadius = DensityUtil.dpToPx(context, 2.0f);
		lineLength = DensityUtil.dpToPx(context, 70.0f);
		labelTextSize = DensityUtil.dpToPx(context, 12.0f);
		centerTextSize = DensityUtil.dpToPx(context, 15.3f);
		// Recomputes both heights before every draw and returns true so that the draw goes ahead.
		preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				measuredHeight = getMeasuredHeight();
				expandedHeight = (int) (measuredHeight * 1.35f);
				return true;
			}
		};

		BlurMaskFilter PaintBGBlur = new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER);
		slicePaint = new Paint();
		slicePaint.setStyle(Paint.Style.FILL);
		slicePaint.setStrokeWidth(4);
		slicePaint.setMaskFilter(PaintBGBlur);
		slicePaint.setAntiAlias(true);
		grayPaint = new Paint();
		grayPaint.setColor(grayColor);
		grayPaint.setStyle(Paint.Style.FILL);
		grayPaint.setStrokeWidth(4);
		grayPaint.setMaskFilter(PaintBGBlur);
		grayPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener is registered only while the view is attached, and onDetachedFromWindow
		// removes it again.
		getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(whiteColor);
		
		float cirX = getMeasuredWidth() / 2;
		float cirY = getMeasuredHeight() / 2;
		// This is integer division of expandedHeight: a 400 px tall view gives 540 / 4 = 135 px
		// radius and 108 px inner radius, and before the first pre-draw the radius is 0.
		float radius = expandedHeight / 4;
		
		// 内层空心圆的半径
		float radiusInner = radius*0.8f;
		float arcLeft = cirX - radius;
		float arcTop = cirY - radius;
		float arcRight = cirX + radius;
		float arcBottom = cirY + radius;
		
		RectF arcRF0 = new RectF(arcLeft, arcTop, arcRight, arcBottom);

		// 首先画姑且认为是空的灰色圆环
		grayPaint.setColor(grayColor);
		// The gray disc shows wherever no wedge covers it, which is the whole ring when items is
		// empty.
		canvas.drawCircle(cirX, cirY, radius, grayPaint); 
		float CurrPer = 0;
		int dataLen = items.size();
		for (int i = 0; i < dataLen; i++) {
			float Percentage = items.get(i).getPercent() * 360f;
			// Rounds the sweep to hundredths of a degree; for example, a share of 0.25 gives
			// 90.00.
			Percentage =  Math.round(100*Percentage)/100f;
			
			slicePaint.setColor(items.get(i).getColor()); 
			canvas.drawArc(arcRF0, CurrPer, Percentage, true, slicePaint);
			if (labelsVisible) {
				// The label anchor sits labelOffset outside the ring, at the wedge's middle angle:
				// a wedge starting at 90° and sweeping 60° is labelled at 120°.
				arcPoint.computePosition(cirX, cirY, radius + labelOffset, (Percentage / 2 + CurrPer));
				float startX = arcPoint.getX();
				float startY = arcPoint.getY();

				canvas.drawCircle(startX, startY, dotRadius, slicePaint);
				textPaint.setColor(items.get(i).getColor());
				textPaint.setTextSize(labelTextSize);
				// 文字基线位于标签点上方
				Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
				// Puts the bottom of the text's descent textPadding above the leader line.
				float baseline = startY - fontMetrics.bottom - textPadding;

				// Because of the +1, an anchor exactly on the vertical center line, such as one at
				// 90°, takes the right-hand branch.
				if ((startX + 1) > cirX) {
					textPaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawLine(startX, startY, (startX + lineLength), startY, slicePaint);
					canvas.drawText(items.get(i).getLabel(), (startX + textPadding), baseline, textPaint);
				} else {
					textPaint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawLine(startX, startY, (startX - lineLength), startY, slicePaint);
					canvas.drawText(items.get(i).getLabel(), (startX - textPadding), baseline, textPaint);
				}
			}
			// Wedges are laid end to end, so each one starts where the previous rounded sweep
			// stopped.
			CurrPer += Percentage;
		}

		// 画个白色圆，使画的圆环变成一个环形。
		grayPaint.setColor(whiteColor); 
		// Drawn after the wedges, this white disc covers the inner 80% of the radius and leaves a
		// colored ring.
		canvas.drawCircle(cirX, cirY, radiusInner, grayPaint);

		if (dataLen != 0) {
			textPaint.setColor(Color.BLACK);
		} else {
			textPaint.setColor(grayColor);
		}
		textPaint.setTextSize(centerTextSize);
		textPaint.setTextAlign(Paint.Align.CENTER); 
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// The title's baseline is the center line, so the title sits just above center; the second
		// line's baseline is cirY - top, which is one ascent lower because top is negative.
		float baseline = cirY; 
		
		// 在正中间区域画文字
		canvas.drawText(promptTag + "分布", cirX, baseline, textPaint);
		
		baseline = cirY - fontMetrics.top;
		if (dataLen != 0) {
			textPaint.setColor(getResources().getColor(R.color.main_red)); 
			canvas.drawText("详情>", cirX, baseline, textPaint);
		}

		
	}

	/**
	 * Holds the last point computed on the circle, and one instance is reused for every label.
	 */
	private class ArcPoint {
		private float x = 0;
		private float y = 0;

		/**
		 * cirAngle 在0到360之间
		 */
		public void computePosition(float cirX, float cirY, float radius, float cirAngle) {
			float arcAngle = (float) (cirAngle * Math.PI / 180);
			// Each branch reduces the angle to its quadrant but gives the same point as x = cirX +
			// cos·r and y = cirY + sin·r; y grows downward, which matches drawArc's clockwise
			// sweep.
			if (cirAngle < 90) {
				x = cirX + (float) Math.cos(arcAngle) * radius;
				y = cirY + (float) Math.sin(arcAngle) * radius;
			} else if (cirAngle == 90) {
				x = cirX;
				y = cirY + radius;
			} else if (cirAngle > 90 && cirAngle < 180) {
				arcAngle = (float) ((180 - cirAngle) * Math.PI / 180);
				x = cirX - (float) Math.cos(arcAngle) * radius;
				y = cirY + (float) Math.sin(arcAngle) * radius;
			} else if (cirAngle == 180) {
				x = cirX - radius;
				y = cirY;
			} else if (cirAngle > 180 && cirAngle < 270) {
				arcAngle = (float) ((cirAngle - 180) * Math.PI / 180);
				x = cirX - (float) Math.cos(arcAngle) * radius;
				y = cirY - (float) Math.sin(arcAngle) * radius;
			} else if (cirAngle == 270) {
				x = cirX;
				y = cirY - radius;
			} else {
				arcAngle = (float) ((360 - cirAngle) * Math.PI / 180);
				x = cirX + (float) Math.cos(arcAngle) * radius;
				y = cirY - (float) Math.sin(arcAngle) * radius;
			}
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

	}

	/**
	 * One wedge: a color, a share of the full circle that onDraw multiplies by 360, and the label
	 * text.
	 */
	protected class PieSlice {
		private int color;
		private float percent;
		private String label;

		public PieSlice(int clr, float pct, String lbl) {
			color = clr;
			percent = pct;
			label = lbl;
		}

		public int getColor() {
			return color;
		}

		public String getLabel() { 
			return label;
		}

		public float getPercent() {
			return percent;
		}

	}


	public String getPromptTag() {
		return promptTag;
	}

	/**
	 * The tag is only stored here; it takes effect on the next redraw, where it is drawn in the
	 * center followed by 分布.
	 */
	public void setPromptTag(String promptTag) {
		this.promptTag = promptTag;
	}
}
