/*
 * Compares one stock, given by the stock_code and stock_name extras, with a chosen peer across
 * several dimensions. onCreate wires the views, then loadStockList fetches the peer list into the
 * wheel picker and after that the dimensions, which buildTabs turns into one tab each before
 * selecting the first. Selecting a tab sets the base series on CompareDimensionView, and
 * loadDimensionData then fetches or reuses the peer's series for that dimension; picking another
 * peer reloads it. Peer series are cached per dimension and peer, and tapping a dimension item
 * opens StockDimensionLineActivity for that entry.
 */
package com.selnolix.qiniu.ui.dimension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.dimension.CompareDimensionView;
import com.selnolix.qiniu.dimension.OnDimensionClickListener;
import com.selnolix.qiniu.model.DataEntry;
import com.selnolix.qiniu.model.DataSet;
import com.selnolix.qiniu.model.StockBrief;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.util.ViewUtil;
import com.selnolix.qiniu.view.WheelView;
import com.stats.agent.Analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StockDimensionDetailActivity extends Activity {

	private static final String TAG = StockDimensionDetailActivity.class.getSimpleName();

	private Context context;

	private StockClient dimensionService;

	private String stockCode;
	private String stockName;
	/**
	 * The peer being compared, set from the first peer when the list loads and from the picker
	 * afterwards.
	 */
	private String selectedCode;
	private String selectedName;

	private ArrayList<StockBrief> stockList;
	private ArrayList<DataSet> dimensions;

	private WheelView stockPicker;
	private TextView compareView;
	private TextView descView;
	private TextView nameView;

	private View progressView;
	private View baseColorView;
	private View compareColorView;

	private CompareDimensionView dimensionView;

	private int compareColor;

	/**
	 * Fetched peer series, keyed by the dimension key followed by the peer code; created only when
	 * stockCode is non-empty.
	 */
	private HashMap<String, ArrayList<DataEntry>> cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_dimension_detail);
		ViewUtil.setupContentLayout(this, R.id.layout_dimension_detail);
		initViews();
		loadStockList();
	}

	private void initViews() {
		context = this;

		Intent intent = getIntent();
		stockCode = intent.getStringExtra("stock_code");
		stockName = intent.getStringExtra("stock_name");

		TextView stockNameView = (TextView) findViewById(R.id.tv_dimension_stock);
		stockNameView.setText(stockName);

		compareView = (TextView) findViewById(R.id.tv_dimension_compare);

		progressView = findViewById(R.id.progress_load);

		dimensionService = new StockClient(context);

		stockPicker = (WheelView) findViewById(R.id.picker_stock);
		stockPicker.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onItemSelected(int pos, String text) {
				// Finds the code by display name; the last matching stock wins, and with no match
				// selectedCode keeps its previous value.
				for (StockBrief stock : stockList) {
					if (stock.getName().equals(text)) {
						selectedCode = stock.getCode();
					}
				}
				selectedName = text;
				// Before the dimensions have loaded there is nothing to compare, so only the
				// selection is recorded.
				if (currentDimension != null) {
					loadDimensionData();
				}
			}
		});

		descView = (TextView) findViewById(R.id.tv_desc);
		nameView = (TextView) findViewById(R.id.tv_dimension_name);

		baseColorView = findViewById(R.id.view_color_base);
		compareColorView = findViewById(R.id.view_color_compare);

		dimensionView = (CompareDimensionView) findViewById(R.id.view_dimension);
		dimensionView.setOnClickDimensionItemListener(new OnDimensionClickListener() {

			@Override
			public void onItemClick(int pos, View view) {
				if (currentDimension != null) {
					Intent intent = new Intent(context, StockDimensionLineActivity.class);
					intent.putExtra("stock_name", stockName);
					intent.putExtra("stock_code", stockCode);
					// The entry at the clicked position is passed as an extra, so it must be
					// Serializable at runtime.
					intent.putExtra("dimension_data", (Serializable) currentDimension
							.getEntries().get(pos));
					intent.putExtra("dimension_desc", currentDimension.getDesc());
					context.startActivity(intent);
				}
			}
		});

		tabLayout = (LinearLayout) findViewById(R.id.layout_dimension_tab);

		baseColor = 0xfffa7a49;
		compareColor = 0xff7dd1bc;
	}

	private int tabCount;
	private int baseColor;

	private LinearLayout tabLayout;
	private ArrayList<TextView> tabViews;
	private DataSet currentDimension;
	/**
	 * Index of the tab being shown, used to ignore clicks on that same tab.
	 */
	private int selectedTab;

	private void buildTabs() {

		tabCount = dimensions.size();

		// Clearing first keeps a rebuild from adding new tabs to the old ones.
		tabLayout.removeAllViews();

		tabViews = new ArrayList<TextView>();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		lp.weight = 1f;

		for (int i = 0; i < tabCount; i++) {
			TextView tab = new TextView(context);
			tab.setText(dimensions.get(i).getName());
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.3f);
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new TabClickListener(i));

			setTabSelected(tab, false);

			tabViews.add(tab);
			tabLayout.addView(tab, lp);
		}
		// Every tab starts unselected; the first one is then highlighted and loaded.
		setTabSelected(tabViews.get(0), true);
		selectTab(0);
	}

	private void setTabSelected(TextView tab, boolean selected) {
		if (selected) {
			tab.setTextColor(0xffd33a31);
		} else {
			tab.setTextColor(0xff666666);
		}
	}

	private void selectTab(int pos) {

		selectedTab = pos;

		currentDimension = dimensions.get(pos);

		descView.setText("* " + currentDimension.getDesc());
		nameView.setText(currentDimension.getName());

		baseColorView.setBackgroundColor(baseColor);
		compareColorView.setBackgroundColor(compareColor);

		// The base series is drawn before the peer series is known, and loadDimensionData adds the
		// comparison.
		dimensionView.setBaseData(currentDimension, baseColor);

		loadDimensionData();
	}

	private void loadStockList() {

		// Without a stock code nothing is requested and the cache stays null, so no picker items
		// or tabs appear.
		if (!TextUtils.isEmpty(stockCode)) {
			cache = new HashMap<String, ArrayList<DataEntry>>();

			dimensionService.getCompareStocks(stockCode, new ResponseCallback() {

				@Override
				public void onSuccess(Object data) {
					JSONObject json = (JSONObject) data;
					stockList = StockBrief.parseList(json, stockCode);

					List<String> items = new ArrayList<String>();
					for (StockBrief stock : stockList) {
						items.add(stock.getName());
					}

					stockPicker.setOffset(3);
					// The selection is set to 0 before the items, so the first peer starts as the
					// comparison.
					stockPicker.setSeletion(0);
					stockPicker.setItems(items);
					// With no peers, the dimensions are never requested.
					if (stockList.isEmpty()) {
						return;
					}
					selectedCode = stockList.get(stockPicker.getSeletedIndex()).getCode();
					selectedName = stockList.get(stockPicker.getSeletedIndex()).getName();

					// Dimensions are requested only after the peers have loaded, so selectedCode
					// is already set when selectTab(0) calls loadDimensionData.
					dimensionService.getDimensions(stockCode, new ResponseCallback() {

						@Override
						public void onSuccess(Object data) {
							dimensions = DataSet.parseList((JSONObject) data);
							buildTabs();
						}

						// On failure nothing is shown and nothing is retried.
						@Override
						public void onFailure(int code, String msg) {
						}
					});
				}

				@Override
				public void onFailure(int code, String msg) {
				}
			});
		}
	}

	private ArrayList<DataEntry> compareData;

	private void loadDimensionData() {

		compareView.setText(selectedName);

		// The cache key joins the dimension key and the peer code, so for example key "k" with
		// peer "c1" gives "kc1".
		final String key = currentDimension.getKey() + selectedCode;
		if (cache.containsKey(key)) {
			dimensionView.setCompareData(cache.get(key), compareColor);
			progressView.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.VISIBLE);
			// Only the parameter of the dimension's first entry is sent, for the whole series.
			dimensionService.getCompareData(selectedCode, currentDimension.getKey(), currentDimension.getEntries().get(0).getParam(),
					new ResponseCallback() {

						@Override
						public void onSuccess(Object data) {
							JSONObject json = (JSONObject) data;
							HashMap<String, DataEntry> map = DataSet.parseEntryMap(json);
							compareData = new ArrayList<DataEntry>();
							// Peer entries follow the order of the base entries by key; a key
							// missing from the response adds null, which keeps the positions
							// aligned.
							for (DataEntry base : currentDimension.getEntries()) {
								compareData.add(map.get(base.getKey()));
							}

							// only show the result if the selection has not changed meanwhile
							String curCompareKey = currentDimension.getKey() + selectedCode;
							if (key.equals(curCompareKey)) {
								dimensionView.setCompareData(compareData, compareColor);
								progressView.setVisibility(View.GONE);
							}

							// Cached even when the result is stale, so switching back to that tab
							// or peer needs no new request.
							cache.put(key, compareData);
						}

						@Override
						public void onFailure(int code, String msg) {
							// Failures are not cached, so the next selection of this pair sends a
							// new request.
							progressView.setVisibility(View.GONE);
						}
					});
		}
	}

	private class TabClickListener implements View.OnClickListener {
		private int tabIndex;

		public TabClickListener(int index) {
			tabIndex = index;
		}

		@Override
		public void onClick(View tab) {
			// Clicks are ignored for the current tab and while a request is showing progress, so
			// the tab cannot change mid-load.
			if (tabIndex != selectedTab && progressView.getVisibility() != View.VISIBLE) {
				for (int i = 0; i < tabCount; i++) {
					setTabSelected(tabViews.get(i), false);
				}
				setTabSelected((TextView) tab, true);
				selectTab(tabIndex);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(TAG);
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(TAG);
		Analytics.onPause(this);
	}

	/**
	 * Public and taking a View, so it can serve as a click handler; it only finishes the activity.
	 */
	public void onBack(View view) {
		finish();
	}
}
