package com.selnolix.qiniu.adapter.news;

import android.content.Context;
import android.view.View;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.view.StockImageView;

import java.util.List;

/**
 * 图片资讯列表: each item's title and time beside the image of the first stock it is about.
 */
public class NewsPhotoAdapter extends NewsTextAdapter {

	public NewsPhotoAdapter(Context context, List<NewsItem> items) {
		super(context, items, R.layout.list_item_news_photo);
	}

	@Override
	void bind(View row, NewsItem item) {
		StockImageView image = (StockImageView) row.findViewById(R.id.news_image);
		image.setDefaultImageResId(R.drawable.news_share_logo);
		List<String> codes = item.getStockCodes();
		image.setImage(codes.isEmpty() ? "" : codes.get(0));
	}
}
