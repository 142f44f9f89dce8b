/*
 * Draws a row of vertical bars that rise above or hang below a grey centre line, one per value
 * given to setData, each with its formatted value beside it and a date under the chart. setData
 * scales every value by the largest absolute value into a 0 to 1 fraction and stores BarItem
 * records. onDraw lays the bars out from the right edge leftward, using the width and height
 * cached by the pre-draw listener, which is registered only while the view is attached to a
 * window.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selnolix.qiniu.model.StockMoney;
import com.selnolix.qiniu.util.TimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StockMoneyBarView extends View {
	/**
	 * Cached by the pre-draw listener; onDraw reads these instead of measuring, so they stay 0
	 * until the first pre-draw pass.
	 */
	private int measuredHeight;//View高度
	private int measuredWidth;//View宽度
	private Paint fillPaint, textPaint;//画笔
	private int padding;//控件左右边缘padding px
	private int lineWidth;
	
	private final int gridColor = 0xFFA2A2A2;//分割线颜色
	private final int positiveBarColor = 0xFF4AA014;//矩通框颜色
	private final int negativeBarColor = 0xFF4AA014;//矩通框颜色
	private final int neutralColor = 0xFFDC5E0A;//矩通框颜色
	private final int spacing = 5; //px
	
	/**
	 * Filled by setData; index 0 is drawn right-most and each later item moves one slot to the
	 * left.
	 */
	private ArrayList<BarItem> items = new ArrayList<BarItem>(); 
	private ViewTreeObserver.OnPreDrawListener preDrawListener;
	public StockMoneyBarView(Context context) {
		super(context);
		init(context);
	}
	
	public StockMoneyBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StockMoneyBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		// Runs before every frame, so the cached size follows layout changes before onDraw uses
		// it.
		preDrawListener = new ViewTreeObserver.OnPreDrawListener() { 
		    @Override  
		    public boolean onPreDraw() {   
		    	measuredHeight = getMeasuredHeight();//控件高度
		    	measuredWidth = getMeasuredWidth();//控件宽度
				return true;  
		    }  
		}; 
		padding = dpToPx(context, 10);
		lineWidth = dpToPx(context, 1);
		
		// An inner blur of radius 1 on the bar fill slightly softens the bar edges.
		BlurMaskFilter  PaintBGBlur = new BlurMaskFilter (1, BlurMaskFilter.Blur.INNER);
		fillPaint = new Paint();//画笔实例化
		fillPaint.setStyle(Style.FILL);
		fillPaint.setStrokeWidth(dpToPx(context, 1));
		fillPaint.setMaskFilter(PaintBGBlur);
		fillPaint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTextSize(dpToPx(context, 14));//文字大小
		
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(preDrawListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		float chartLeft = padding, charTop = 0;
		// The top four fifths hold the bars and the bottom fifth is left for the date row; integer
		// arithmetic, so height 250 gives 200.
		float chartBottom = charTop + measuredHeight  * 4/5;
		float chartRight = chartLeft + (measuredWidth - padding * 2);
		
		RectF chartRC = new RectF(chartLeft, charTop, chartRight, chartBottom);
		
		// Each bar is one eighth of the chart width with half a bar of gap, so one slot takes 1.5
		// bar widths and five slots (7.5 widths) fit; width 400 gives bars 50 wide in slots 75
		// wide.
		float barW = chartRC.width()/8;
		float barSpan = barW/2;
	
		// Subtracting lineWidth makes a full bar (percent 1) end exactly at the chart edge,
		// because the bar itself starts lineWidth away from the centre line.
		float barH = chartRC.height()/2 - lineWidth;
		
		float middleChatY = charTop + chartRC.height() / 2;
		
		float middleChartY_Up = middleChatY - lineWidth;
		float middleChartY_Down = middleChatY + lineWidth;
		
		
		fillPaint.setColor(gridColor);
		canvas.drawLine(chartLeft, middleChatY, chartRight, middleChatY, fillPaint);
		
		
		int dataLen = items.size();
		
		for(int i=0;i<dataLen;i++){
			// Slot i is counted from the right: with chartRight 410 and slots of 75, item 0 spans
			// 335 to 385 and item 1 spans 260 to 310.
			float left = chartRC.right - (barSpan + barW) * (i+1);
			float right = left + barW;
			
			textPaint.setColor(items.get(i).getBgColor());
			FontMetricsInt fontMetrics = textPaint
					.getFontMetricsInt(); 
			float txtX = (left + right) / 2;
			float txtY;
			
			// The direction comes from the formatted text, so a value whose text has a leading
			// minus hangs downward and any other rises.
			if(items.get(i).getPrompt().startsWith("-")){
				float top = middleChartY_Down;
				float bottom = top + items.get(i).getPercent() * barH;
				fillPaint.setColor(items.get(i).getBgColor());
				canvas.drawRect(left, top, right, bottom, fillPaint);
				
				
				// The value label of a downward bar sits just above the centre line, on the side
				// away from the bar.
				txtY = top - fontMetrics.bottom - lineWidth * 2;
				canvas.drawText(items.get(i).getPrompt(), txtX, txtY, textPaint);
			}else{
				float bottom = middleChartY_Up;
				float top = bottom - items.get(i).getPercent() * barH;
				fillPaint.setColor(items.get(i).getBgColor());
				canvas.drawRect(left, top, right, bottom, fillPaint);
				
				
				// fontMetrics.top is negative, so subtracting it pushes the baseline below the
				// centre line, placing the label under an upward bar.
				float txtY1 = bottom - fontMetrics.top + lineWidth * 2;
				canvas.drawText(items.get(i).getPrompt(), txtX, txtY1, textPaint);
				
			}
			
			// The date baseline sits one ascent plus a small gap below chartBottom and is drawn in
			// black for every item.
			txtY = chartBottom - fontMetrics.top + lineWidth * 2;
			textPaint.setColor(0xFF000000);
			canvas.drawText(items.get(i).getDate(), txtX, txtY, textPaint);
			
		}
	}
	

	private static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at density 1.5 gives 2
		// px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public void setData(ArrayList<StockMoney> stockMoneyArray){
		int len = stockMoneyArray.size();
		// The first pass finds the largest absolute value so that it maps to a full-height bar.
		double maxValue = 0, curValue;
		for(int i=0;i<len;i++){
			curValue = Math.abs(stockMoneyArray.get(i).getRegulationValue());
			if(maxValue < curValue){
				maxValue = curValue;
			}
		}
		
		items.clear();
		for(int i=0;i<len;i++){
			StockMoney stockMoney = stockMoneyArray.get(i);
			double regulationValue = stockMoney.getRegulationValue();
			int barColor = regulationValue < 0 ? negativeBarColor : neutralColor;
			// Fraction of the largest magnitude: values 20 and -10 give 1.0 and 0.5; when every
			// value is zero, every bar gets 0.
			float percent = maxValue > 0 ? (float) (Math.abs(regulationValue) / maxValue) : 0f;
			
			// One decimal place, so -10 becomes "-10.0"; onDraw relies on the leading minus sign
			// to pick the bar direction.
			String prompt = new DecimalFormat("0.0").format(regulationValue);
			
			String date = TimeUtils.formatDate(stockMoney.getDate());
			items.add(new BarItem(barColor, percent, prompt, date));
		}
		invalidate(); //重绘页面
		
	}
	
	/**
	 * Precomputed drawing data for one bar: fill and value-text colour, height fraction, value
	 * text and date text.
	 */
	private class BarItem{
		private int bgColor;
		private float percent;
		private String prompt;
		private String date;
		
		public BarItem(int bgColor,float percent, String prompt,String date){
			this.bgColor = bgColor;
			this.percent = percent;
			this.prompt = prompt;
			this.date = date;
		}

		public int getBgColor() {
			return bgColor;
		}

		public String getPrompt() {
			return prompt;
		}

		public float getPercent() {
			return percent;
		}

		public String getDate() {
			return date;
		}
	}
}
