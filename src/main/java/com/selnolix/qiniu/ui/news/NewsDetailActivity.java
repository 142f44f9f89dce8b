package com.selnolix.qiniu.ui.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.manager.NewsLoader;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.TimeUtils;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.List;

/**
 * 资讯详情: the item "news_id" (of the type "news_type") under the title "news_catalogue".
 */
public class NewsDetailActivity extends Activity {
	private NewsItem newsItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("news_catalogue"));
		long newsId = getIntent().getLongExtra("news_id", 0);
		NewsLoader.getInstance(this).loadDetails(String.valueOf(newsId), getIntent().getIntExtra("news_type", 0),
				new ResponseCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object object) {
						findViewById(R.id.content_loading).setVisibility(View.GONE);
						List<NewsItem> items = (List<NewsItem>) object;
						if (!items.isEmpty()) {
							showNews(items.get(0));
						}
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						findViewById(R.id.content_loading).setVisibility(View.GONE);
						ToastUtil.show(NewsDetailActivity.this, errorString);
					}
				});
	}

	private void showNews(NewsItem item) {
		newsItem = item;
		((TextView) findViewById(R.id.news_title)).setText(item.getTitle());
		((TextView) findViewById(R.id.news_time)).setText(TimeUtils.formatNewsTime(item.getTime()));
		((TextView) findViewById(R.id.news_content)).setText(item.getContent());
	}

	public void onBack(View view) {
		finish();
	}
}
