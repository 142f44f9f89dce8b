/*
 * Displays a fund's gain records, handed over in the gain_data intent extra, as a static list.
 * Nothing is fetched, so both pull gestures are disabled and the loading spinner is hidden from
 * the start.
 */
package com.selnolix.qiniu.ui.combination;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.stats.agent.Analytics;
import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.combination.HistoryGainAdapter;
import com.selnolix.qiniu.model.history.GainRecord;
import com.selnolix.qiniu.util.Logger2;

import java.util.ArrayList;

public class HistoryGainActivity extends Activity {

	private XListView listView;
	private HistoryGainAdapter adapter;
	private ArrayList<GainRecord> gainData;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_with_title);
		initViews();
		loadData();
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("历史收益");

		listView = (XListView) findViewById(R.id.list);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		loadingView = findViewById(R.id.pb_loading);
		loadingView.setVisibility(View.GONE);
	}

	private void loadData() {
		// Unchecked cast of the serialized list; the adapter is built even when the extra is
		// missing, and only the debug log below checks for null.
		gainData =  (ArrayList<GainRecord>) getIntent().getSerializableExtra("gain_data");
		adapter = new HistoryGainAdapter(this, gainData);
		listView.setAdapter(adapter);
		
		if(gainData!=null){
			Logger2.debug("HistoryGainActivity", "data:"+gainData.size());
		}
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page under a fixed name that onPause repeats for page end.
		Analytics.onPageStart("HistoryGainActivity");
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("HistoryGainActivity");
		Analytics.onPause(this);
	}
}
