/*
 * Builds one text row per entry of the "intent_flag_data" list, made of its name, its stock count
 * and its stock codes, and shows the rows in a plain ArrayAdapter list. No request is made here,
 * so the loading indicator is hidden at once.
 */
package com.selnolix.qiniu.ui.stock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.model.industry.IndustryItem;
import com.selnolix.qiniu.model.topic.TopicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The industries (IndustryItem) or topics (TopicItem) of "intent_flag_data", each with its stocks, under the title
 * "intent_flag_title".
 */
public class StockFavoriteIndustryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_with_title);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("intent_flag_title"));
		findViewById(R.id.pb_loading).setVisibility(View.GONE);
		List<String> rows = new ArrayList<String>();
		for (Object item : (List<?>) getIntent().getSerializableExtra("intent_flag_data")) {
			// Any entry that is not an IndustryItem is cast to TopicItem, so the list is expected
			// to hold only these two types.
			boolean industry = item instanceof IndustryItem;
			String name = industry ? ((IndustryItem) item).getName() : ((TopicItem) item).getName();
			List<StockInfo> stocks = industry ? ((IndustryItem) item).getStocks() : ((TopicItem) item).getStocks();
			// For example, an entry named "Name" with stocks 600000 and 601398 gives the row
			// "Name（2只） 600000 601398".
			StringBuilder row = new StringBuilder(name).append("（").append(stocks.size()).append("只）");
			for (StockInfo stock : stocks) {
				row.append(' ').append(stock.getCode());
			}
			rows.add(row.toString());
		}
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	public void onBack(View view) {
		finish();
	}
}
