/*
 * A compound view that inflates a tab layout into itself and shows a title taken from the
 * titleText XML attribute or from setTitleText.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlefen.res.AppResources;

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
        // Skipped in the layout editor preview, so titleView can stay null there; any failure
        // while inflating or reading attributes is only printed, which may leave the view empty.
        if (!isInEditMode()) {
            try {
            	inflater.inflate(AppResources.Layout2.layout_tab_button, this, true);
            	
            	titleView = (TextView) findViewById(AppResources.ViewIds.title);
            	
            	if (attrs != null) {
                    TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.TabButton);
                    String attrStr = typedArray.getString(AppResources.Styleable.TabButton_titleText);
            		// An empty or missing attribute leaves whatever text the inflated layout
            		// already holds.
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
		// titleView is null when inflation was skipped or failed, and then the text is ignored.
		if(titleView != null){
			titleView.setText(text);
		}
	}
}
