package com.selnolix.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * A stock's logo, loaded from the image host by the stock's code.
 */
public class StockImageView extends ImageView {

	public StockImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(String key) {
		Glide.with(getContext()).load(HeadImageView.buildImgUrl(key, getContext())).into(this);
	}
}
