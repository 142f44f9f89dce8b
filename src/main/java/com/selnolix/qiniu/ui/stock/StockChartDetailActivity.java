/*
 * A fullscreen chart screen that connects a StockChartView to StockClient. The view asks through
 * the ChartDataProvider for minute data, K-line data or handicap data. Each call is forwarded to
 * the client with the stock-or-index flag, and the answer is handed to the view's listener. While
 * the activity is started, refreshRunnable calls chartView.refresh() once every
 * ErrorUtil.getRefreshInterval(). onStart schedules it and onStop removes it. Page timing goes to
 * Analytics in onResume and onPause.
 */
package com.selnolix.qiniu.ui.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chart.ChartDataProvider;
import com.selnolix.qiniu.chart.IndexDataListener;
import com.selnolix.qiniu.chart.IndexLoadListener;
import com.selnolix.qiniu.chart.StockDataCallback;
import com.selnolix.qiniu.model.KLineData;
import com.selnolix.qiniu.model.KLineData2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.view.StockChartView;
import com.stats.agent.Analytics;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 全屏行情图: a stock's or index's chart across the screen, refreshed while shown. Extras: lineType (the chart
 * first shown), isStock, stockId, stockName, and for a stock stockState and stockPrice (a stock in state 1 or 2
 * has no trading to chart).
 */
public class StockChartDetailActivity extends Activity {
	private static final String TAG = StockChartDetailActivity.class.getSimpleName();

	private StockChartView chartView;
	private final Handler handler = new Handler();
	/**
	 * After each run the runnable posts itself again, which keeps the loop going until onStop
	 * removes it.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			chartView.refresh();
			handler.postDelayed(this, ErrorUtil.getRefreshInterval());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_chart_detail);
		Intent intent = getIntent();
		final String stockId = intent.getStringExtra("stockId");
		// Without the extra, the screen treats the code as a stock.
		final boolean isStock = intent.getBooleanExtra("isStock", true);
		int state = intent.getIntExtra("stockState", 0);
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("stockName"));
		final StockClient client = new StockClient(this);
		chartView = (StockChartView) findViewById(R.id.stock_chart);
		chartView.setStock(stockId, intent.getStringExtra("stockName"), isStock, new ChartDataProvider() {
			@Override
			public void requestMinuteData(final StockDataCallback listener) {
				// The second argument is 0 for a stock and 1 for an index; requestKLine below uses
				// the same mapping.
				client.requestMinuteData(stockId, isStock ? 0 : 1, 0, new ResponseCallback() {
					@Override
					public void onSuccess(Object object) {
						ArrayList<KLineData> list = KLineData.fromResponse(object, isStock, Long.MAX_VALUE);
						// A null or empty parse result is reported as no data, the same way a
						// failed request is.
						if (list == null || list.isEmpty()) {
							listener.onNoData();
						} else {
							listener.onDataLoaded(list);
						}
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						listener.onNoData();
					}
				});
			}

			@Override
			public void requestKLineData(final IndexLoadListener listener) {
				client.requestKLine(stockId, 1, isStock ? 0 : 1, 1, 32500886400000L, new ResponseCallback() {
					@Override
					public void onSuccess(Object object) {
						listener.onLoaded(KLineData2.fromResponse(object, StockChartDetailActivity.this));
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						listener.onFailed();
					}
				});
			}

			@Override
			public void requestIndexData(final IndexDataListener listener) {
				client.requestHandicap(stockId, new ResponseCallback() {
					@Override
					public void onSuccess(Object object) {
						listener.onData((JSONObject) object);
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						listener.onNoData();
					}
				});
			}
		});
		// A stock in state 1 or 2 gets only its price and no chart selection. Any other case
		// selects lineType, which is 0 when the extra is missing. For example, isStock true with
		// state 2 goes to setStockPrice, while an index in state 2 goes to selectChart.
		if (isStock && (state == 1 || state == 2)) {
			chartView.setStockPrice(intent.getStringExtra("stockPrice"));
		} else {
			chartView.selectChart(intent.getIntExtra("lineType", 0));
		}
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The first refresh comes one interval after start; after that the runnable reschedules
		// itself.
		handler.postDelayed(refreshRunnable, ErrorUtil.getRefreshInterval());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing the pending post stops the loop while the screen is hidden, so no refreshes run
		// in the background.
		handler.removeCallbacks(refreshRunnable);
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
}
