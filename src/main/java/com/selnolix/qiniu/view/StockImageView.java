package com.selnolix.qiniu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 股票(或银行)图标: the image the image host keeps under the stock code (or bank key), with a default image
 * while it loads and when there is none.
 */
public class StockImageView extends ImageView {
	private String key;
	private int defaultImageResId;

	public StockImageView(Context context) {
		super(context);
	}

	public StockImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImageResId(int resId) {
		defaultImageResId = resId;
		if (TextUtils.isEmpty(key)) {
			setImageResource(resId);
		}
	}

	public void setImage(String key) {
		this.key = key;
		if (TextUtils.isEmpty(key)) {
			setImageResource(defaultImageResId);
		} else if (defaultImageResId != 0) {
			Glide.with(getContext()).load(HeadImageView.buildImgUrl(key, getContext())).placeholder(defaultImageResId)
					.error(defaultImageResId).diskCacheStrategy(DiskCacheStrategy.ALL).into(this);
		} else {
			Glide.with(getContext()).load(HeadImageView.buildImgUrl(key, getContext()))
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(this);
		}
	}
}
