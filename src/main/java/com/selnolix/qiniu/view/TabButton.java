package com.selnolix.qiniu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.res.ResourceIds;

public class TabButton extends RelativeLayout{

	TextView titleView;
	
	public TabButton(Context context) {
		super(context);
		init(context, null);
	}
	
	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
        // In the layout editor nothing is inflated, and titleView stays null. It also stays null
        // if inflation throws, which setTitleText checks for.
        if (!isInEditMode()) {
            try {
            	inflater.inflate(ResourceIds.LayoutIds.layout_tab_button, this, true);
            	
            	titleView = (TextView) findViewById(ResourceIds.ViewIds.title);
            	
            	if (attrs != null) {
                    TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.TabButton);
                    String attrStr = typedArray.getString(ResourceIds.StyleableIds.TabButton_titleText);
            		// An empty or missing titleText keeps the layout's own text.
            		if(!TextUtils.isEmpty(attrStr)){
            			titleView.setText(attrStr);
            		}
                    typedArray.recycle();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
	}
	
	public void setTitleText(String text) {
		if(titleView != null){
			titleView.setText(text);
		}
	}
}
