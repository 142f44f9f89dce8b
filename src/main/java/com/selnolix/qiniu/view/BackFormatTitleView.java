/*
 * Title bar that inflates back_format_top into itself and configures it from the formatTitle and
 * showBackButton XML attributes. A missing or empty title falls back to the app name, and the back
 * button is shown unless the attribute is false.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;

public class BackFormatTitleView  extends RelativeLayout {
	
	
	public BackFormatTitleView(Context context) {
		super(context);
		initView(context,null);
	}

	public BackFormatTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,attrs);
	}
	
	public BackFormatTitleView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initView(context,attrs);
	}

	private void initView(Context context, AttributeSet attrs) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.back_format_top, this,true);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		View btnBack = view.findViewById(R.id.btn_back);
		
		// With the one-argument constructor attrs is null, so both attributes take their defaults.
		TypedArray typedArray= context.obtainStyledAttributes(attrs, R.styleable.back_format_title);
		String title = typedArray.getString(R.styleable.back_format_title_formatTitle);
		boolean isShowBackButton = typedArray.getBoolean(R.styleable.back_format_title_showBackButton, true);
		typedArray.recycle();
        if(!TextUtils.isEmpty(title))
        	titleView.setText(title);
        else 
        	titleView.setText(R.string.app_name);
        //设置返回按钮是否显示
        btnBack.setVisibility(isShowBackButton?VISIBLE:GONE);
    }

}
