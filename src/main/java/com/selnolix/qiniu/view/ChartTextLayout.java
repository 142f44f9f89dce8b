/*
 * Overlay above a chart that places four floating labels (price, change, time, volume) around a
 * touched point and hosts a CrossHairView. Callers set the chart margins with setupLayout, the
 * volume chart base and offset with setOffsets, and the touched position with setPoint. They then
 * call bindQuote or bindTrade, which format the strings and run updateTextLayout to set the label
 * margins. Mode 2 puts the price label at the left edge and the volume label at the right; in
 * other modes price and volume sit left of the chart area. Labels are positioned by top and left
 * margins that use sizes measured in a previous layout pass.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.qiniu.chart.ChartResourceIds;
import com.selnolix.qiniu.model.KLineData;
import com.selnolix.qiniu.model.KLineData2;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.TimeUtils;

import java.util.Locale;

public class ChartTextLayout extends RelativeLayout{

	private TextView priceText;
	private TextView changeText;
	private TextView timeText;
	private TextView volumeText;
	
	private String priceStr;
	private String changeStr;
	private String timeStr;
	private String volumeStr;
	
	/*模式2：价格文本放在左侧原点，成交量文本放在右侧*/
	private int chartTextMode = 0;
	/**
	 * One params object per label. updateTextLayout edits their margins in place, and setupLayout
	 * reuses them when it re-adds the labels.
	 */
	private LayoutParams priceParams, changeParams, timeParams, volumeParams;
	/**
	 * Touched point in this layout's coordinates. cursorView receives it minus the left and top
	 * margins.
	 */
	private float pointX, pointY;
	private CrossHairView cursorView;
	private Context context;
	private float baseY,offsetY;//成交量图的基准Y和偏移量
	/**
	 * 2 dp gap kept between each label and the chart edges.
	 */
	private float padding;
	/**
	 * Chart area margins from setupLayout. In mode 2, leftMargin is replaced by the price label
	 * width plus padding.
	 */
	private int topMargin, leftMargin, rightMargin, bottomMargin;
	
	public ChartTextLayout(Context context) {
		super(context);
		initViews(context);
	}

	public ChartTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ChartTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	
	private void updateTextLayout() {
		//左侧价格
		priceText.setText(priceStr);
		int priceTextHeight = priceText.getHeight();
		// Centers the price label vertically on the point.
		float priceTop = pointY - priceText.getHeight()/2;	//实际有一点偏移
		
		// Outside mode 2 the label ends padding pixels left of the chart area. For example,
		// leftMargin 80, width 50 and padding 4 give left 26.
		float priceLeft = (this.chartTextMode == 2)?
				0 :(leftMargin - priceText.getWidth() - padding);
		priceParams.setMargins((int)priceLeft, (int)priceTop, 0, 0);
		
		//右侧涨跌幅
		if(!TextUtils.isEmpty(changeStr)){
			changeText.setVisibility(View.VISIBLE);
			changeText.setText(changeStr);
			// Starts padding pixels to the right of the chart's right boundary, level with the
			// price label.
			float changeLeft = getWidth() -rightMargin + padding;
			changeParams.setMargins((int)changeLeft, (int)priceTop, 0, 0);
		} else {
			changeText.setVisibility(View.GONE);
		}
		
		//时间
		timeText.setText(timeStr);
		float timeLeft = pointX - timeText.getWidth()/2;
		// The time label is centered on the point and clamped so it stays between 0 and the
		// chart's right margin.
		if (timeLeft < 0) {
			timeLeft = 0;
		} else if (timeLeft > getWidth() - timeText.getWidth() - rightMargin) {
			timeLeft = getWidth() - timeText.getWidth() - rightMargin;
		}
		
		// Places the time label just above baseY.
		float timeTop = baseY - timeText.getHeight() - padding;
		
		timeParams.setMargins((int)timeLeft, (int)timeTop, 0, 0);
		
		//成交量
		if(TextUtils.isEmpty(volumeStr)){
			volumeText.setVisibility(View.GONE);
		}else{
			volumeText.setVisibility(View.VISIBLE);
			volumeText.setText(volumeStr);
			volumeText.setTextColor(context.getResources().getColor(ChartResourceIds.ColorIds.item_white));
			float volumeLeft = (this.chartTextMode == 2)?
					(getWidth() - volumeText.getWidth() - padding) :(leftMargin - volumeText.getWidth() - padding);
			// Outside mode 2 the volume label is centered on baseY plus offsetY and then pulled up
			// if it would pass the bottom edge.
			float volumeTop = (this.chartTextMode == 2)?baseY:(baseY + offsetY - volumeText.getHeight()/2);
			
			if(this.chartTextMode != 2){
				int volumeHeight = volumeText.getHeight();
				//底部溢出
				if(volumeTop + volumeHeight > getHeight()){
					volumeTop = getHeight() - volumeHeight;
				}
			}
			volumeParams.setMargins((int)volumeLeft, (int)volumeTop, 0, 0);
		}
		
		//放置在-1000，-1000，保证只测量一次
		if(priceTextHeight == 0) {
			// Height 0 means the labels are not measured yet. Moving them far to the left keeps
			// them out of view while they are measured.
			priceParams.setMargins(-1000, 0, 0, 0);
			changeParams.setMargins(-1000, 0, 0, 0);
			timeParams.setMargins(-1000, 0, 0, 0);
			volumeParams.setMargins(-1000, 0, 0, 0);
		}
	};
	
	/**
	 * Builds the four labels in code with 12sp text on chart_text_bg and adds them. setupLayout
	 * later removes them and re-adds them around a new cursor view.
	 */
	private void initViews(Context context) {
		this.context = context;
		//初始化文本
		priceText = new TextView(context);
		priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		priceText.setTextColor(context.getResources().getColor(ChartResourceIds.ColorIds.item_white));
		priceText.setBackgroundResource(ChartResourceIds.DrawableIds.chart_text_bg);
		
		changeText = new TextView(context);
		changeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		changeText.setTextColor(context.getResources().getColor(ChartResourceIds.ColorIds.item_white));
		changeText.setBackgroundResource(ChartResourceIds.DrawableIds.chart_text_bg);
		
		timeText = new TextView(context);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		timeText.setTextColor(context.getResources().getColor(ChartResourceIds.ColorIds.item_white));
		timeText.setBackgroundResource(ChartResourceIds.DrawableIds.chart_text_bg);
		
		volumeText = new TextView(context);
		volumeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		volumeText.setSingleLine(true);
		timeText.setTextColor(context.getResources().getColor(ChartResourceIds.ColorIds.item_white));
		volumeText.setBackgroundResource(ChartResourceIds.DrawableIds.chart_text_bg);
		
		priceParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		changeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		timeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		volumeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(priceText,priceParams);
		addView(changeText,changeParams);
		addView(timeText,timeParams);
		addView(volumeText,volumeParams);
		
		padding = DensityUtil.dpToPx(context, 2f);
	}
	
	/**
	 * 设置当前点的位置
	 * @param pointX
	 * @param pointY
	 */
	public void setPoint(float pointX, float pointY) {
		// Stores the point and moves the cursor; the labels move on the next bind call.
		this.pointX = pointX;
		this.pointY = pointY;
		// cursorView is null until setupLayout has run.
		if(this.cursorView != null){
			cursorView.setPosition(pointX - leftMargin, pointY - topMargin);
			cursorView.postInvalidate();
		}
	}

	/**
	 * 根据表格位置重新布局自身
	 * @param leftMargin
	 * @param topMargin
	 * @param rightMargin
	 * @param bottomMargin
	 */
	public void setupLayout(int leftMargin, int topMargin, int rightMargin,int bottomMargin) {
		
		// Removes every child, including an earlier cursor view, so repeated calls leave a single
		// cursor.
		this.removeAllViews();
		this.topMargin = topMargin;
		this.leftMargin = leftMargin;
		this.bottomMargin = bottomMargin;
		this.rightMargin = rightMargin;
		
		//左侧留空间放置价格文本
		if(this.chartTextMode == 2){
			// Uses the width the price label had when it was last measured, which is 0 before the
			// first layout.
			this.leftMargin = (int)(priceText.getWidth() + padding);
		} 
		
		cursorView = new CrossHairView(context);
        
        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rl_params.setMargins(this.leftMargin, this.topMargin, this.rightMargin, this.bottomMargin);
        
        //非touch的时候，给一个默认值
        cursorView.setPosition(-100, -100);	
        
        //测量后的位置，已经处理过leftMargin
        this.addView(cursorView,rl_params);
		// Labels are added after the cursor so that they draw above it.
		this.addView(priceText,priceParams);
		this.addView(changeText,changeParams);
		this.addView(timeText,timeParams);
		this.addView(volumeText,volumeParams);
	}

	/**
	 * 通过某个时刻和值，关联到该点的值和百分比，时间，成交量
	 * @param kLineData
	 * @param volumeUnit
	 */
	public void bindQuote(KLineData kLineData, long volumeUnit) {

		//价格
		priceStr = String.format(Locale.getDefault(),"%.2f" ,kLineData.getPrice());
		
		//时间
		timeStr = TimeUtils.formatTime(kLineData.getTime());
		
		//涨跌幅
		float change = (kLineData.getPrice() - kLineData.getPrevClose()) * 100 / kLineData.getPrevClose();
		
		// Percent change from prevClose. For example, price 10.5 and prevClose 10 give 5.00%.
		changeStr = String.format(Locale.getDefault(),"%.2f" ,change) + "%";
		
		//成交量
		if(this.chartTextMode != 2){	
			// Outside mode 2 the volume is divided by volumeUnit. In mode 2, volumeStr keeps its
			// earlier value.
			float volume = kLineData.getVolume();
			volumeStr = String.format(Locale.getDefault(),"%.2f" ,volume/volumeUnit);
		}

		updateTextLayout();
	}
	
	/**
	 * 通过某个时刻和值，关联到该点的值，时间，成交量 (实时成交量图)
	 * @param data
	 * @param volumewUnitDivisor
	 */
	public void bindTrade(KLineData2 data, long volumewUnitDivisor) {
		//price
		priceStr = String.format(Locale.getDefault(),"%.2f" ,data.getClosePrice());
		
		//time
		timeStr = TimeUtils.formatDateTime(data.getTime());
		
		//volume
		float volume = data.getVolume();
		// A zero divisor gives an empty string, which hides the volume label.
		if(volumewUnitDivisor == 0){
			volumeStr = "";
		} else{
			volumeStr = String.format(Locale.getDefault(),"%.2f" ,volume/volumewUnitDivisor);
		}
		if(this.chartTextMode == 2
				&&!TextUtils.isEmpty(volumeStr)){
			// The suffix is chosen by the divisor; any other divisor gets the plain unit.
			if(volumewUnitDivisor == 10000000000l){		//亿
				volumeStr = volumeStr + "亿手";
			} else if(volumewUnitDivisor == 1000000l){	//万
				volumeStr = volumeStr + "万手";
			} else {
				volumeStr = volumeStr + "手";
			}
		}
		
		//change
		changeStr = null;
		
		// changeStr was cleared above, so this hides the change label.
		updateTextLayout();
	}

	/**
	 * 设置图表行  的偏移和开始坐标
	 * @param base
	 * @param offset
	 */
	public void setOffsets(float base, float offset) {
		// Only stored; the values take effect on the next bind call.
		this.offsetY = offset;
		this.baseY = base;
	}

	public int getChartTextMode() {
		return chartTextMode;
	}

	/**
	 * setupLayout and the bind methods read the mode when they run, so a change applies from their
	 * next call.
	 */
	public void setChartTextMode(int chartTextMode) {
		this.chartTextMode = chartTextMode;
	}
	
}
