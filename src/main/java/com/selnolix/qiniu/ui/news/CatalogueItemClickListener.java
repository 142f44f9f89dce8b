/*
 * Opens NewsDetailActivity for a tapped row of a NewsCatalogueActivity list, passing the
 * catalogue's title and the item's id and type.
 */
package com.selnolix.qiniu.ui.news;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selnolix.qiniu.model.news.NewsItem;

/**
 * Opens the news item tapped in a catalogue.
 */
class CatalogueItemClickListener implements AdapterView.OnItemClickListener {
	private final NewsCatalogueActivity activity;

	CatalogueItemClickListener(NewsCatalogueActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// A row whose item is not a NewsItem, including a null one, opens nothing.
		if (item instanceof NewsItem) {
			Intent intent = new Intent(activity, NewsDetailActivity.class);
			// The catalogue's current title becomes the title of the detail screen.
			intent.putExtra("news_catalogue", activity.titleView.getText().toString());
			intent.putExtra("news_id", ((NewsItem) item).getId());
			intent.putExtra("news_type", ((NewsItem) item).getType());
			activity.startActivity(intent);
		}
	}
}
