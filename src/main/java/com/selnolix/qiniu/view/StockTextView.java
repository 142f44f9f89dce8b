/*
 * A TextView that recolours its text by the sign of a number: the rise colour for positive, the
 * fall colour for negative and its starting text colour for zero.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixlefen.res.AppResources;

public class StockTextView extends TextView {
	
	int riseColor;
	int fallColor;
	int normalColor;
	
	public StockTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public StockTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public StockTextView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		// Captured after the super constructor has applied the XML attributes, so a zero value
		// restores the colour set in the layout.
		normalColor = getCurrentTextColor();
		riseColor = context.getResources().getColor(AppResources.Colors.stock_rise);
		fallColor = context.getResources().getColor(AppResources.Colors.stock_slumped);
	}
	
	
	public void setRiseInfo(int riseInfo) {
		if(riseInfo > 0){//股票上涨
			setTextColor(riseColor);
		}else if(riseInfo < 0){//股票下跌
			setTextColor(fallColor);
		}else{
			setTextColor(normalColor);
		}
	}

}
