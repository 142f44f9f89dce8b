/*
 * Inflates main_top_btn into this layout and shows either its icon or its text, never both: each
 * setter shows one and hides the other, and both start hidden.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;

/**
 * 显示图标或文字的button
 */
public class DrawableCenterButton extends RelativeLayout {

    private ImageView icon;
    private TextView text;

    public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public DrawableCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DrawableCenterButton(Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater inflater= LayoutInflater.from(context);
        // In the layout editor nothing is inflated, so icon and text stay null and setIcon or
        // setText cannot be used there.
        if(this.isInEditMode()){
            return ;
        }
        View view=inflater.inflate(R.layout.main_top_btn,this,true);
        icon=(ImageView)view.findViewById(R.id.icon_content);
        text=(TextView)view.findViewById(R.id.txt_content);
        text.setVisibility(GONE);
        icon.setVisibility(GONE);

    }

    /**
     * resId is a drawable resource; calling this after setText replaces the text with the icon.
     */
    public void setIcon(int resId){
        icon.setImageResource(resId);
        icon.setVisibility(VISIBLE);
        text.setVisibility(GONE);
    }

    /**
     * resId here names a string resource, passed to TextView.setText(int).
     */
    public void setText(int resId){
        text.setText(resId);
        text.setVisibility(VISIBLE);
        icon.setVisibility(GONE);
    }


}
