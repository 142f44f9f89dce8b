/*
 * Backs a stock detail ListView with three fixed rows: a base info header, a chart, and a detail
 * view, each built by type in getView. The one StockChartView is created in the constructor and
 * given a ChartDataProvider whose three requests go to loadTimeLine, loadKLine and loadStockInfo.
 * Each loader first hands any locally cached data to its listener, then asks StockClient for newer
 * data and writes successful responses back to the cache, so a listener can be called twice. Chart
 * clicks open StockChartDetailActivity with the stock's id, name, state and price.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnolix.qiniu.db.table.StockDataTable;
import com.selnolix.qiniu.db.table.StockKLineTable;
import com.selnolix.qiniu.chart.ChartDataProvider;
import com.selnolix.qiniu.chart.IndexDataListener;
import com.selnolix.qiniu.chart.IndexLoadListener;
import com.selnolix.qiniu.chart.StockDataCallback;
import com.selnolix.qiniu.model.KLineData;
import com.selnolix.qiniu.model.KLineData2;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.ui.stock.StockBaseInfoView;
import com.selnolix.qiniu.ui.stock.StockChartDetailActivity;
import com.selnolix.qiniu.ui.stock.StockDetailView;
import com.selnolix.qiniu.view.ChartClickListener;
import com.selnolix.qiniu.view.StockChartView;

import java.util.ArrayList;

import org.json.JSONObject;

public class StockTradeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<KLineData2> kLines;
	private StockKLineTable chartCache;
	private String stockId;
	private StockClient stockClient;
	private StockTradeInfo stockInfo;
	private Context context;
	/**
	 * Fixed row count; getCount returns it only while stockInfo is non-null.
	 */
	private int itemCount = 3;
	/**
	 * One chart instance for the life of the adapter, handed to the list for the chart row.
	 */
	private StockChartView chartView;

	/**
	 * What 1 refreshes the chart on the thread whose looper created this handler; refreshChart
	 * posts it one second later, and each posted message triggers its own refresh.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (chartView != null) {
					chartView.refresh();
				}
				break;
			default:
				break;
			}
		};
	};
	private String stockName;

	public StockTradeAdapter(Context context, StockClient stockClient,
			StockTradeInfo stockInfo) {
		this.context = context;
		this.stockClient = stockClient;
		this.stockId = stockInfo.getCode();
		this.stockName = stockInfo.getName();
		inflater = LayoutInflater.from(context);
		this.stockInfo = stockInfo;

		// Opened once and used for both reading and saving K-line bytes.
		chartCache = new StockKLineTable(this.context);
		chartView = new StockChartView(context);
		// Must run after stockId is set, because setupChart passes it to setStock.
		setupChart(chartView, context);
	}
	
	@Override
	public int getViewTypeCount() {
		return ViewTypeCounter.count();
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header, 1 the chart, and any later position the detail row, which
		// matches the three types from ViewTypeCounter.
		return position == 0 ? 0 : (position == 1 ? 1 : 2);
	}

	@Override
	public int getCount() {
		return stockInfo != null ? itemCount : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not backed by data items, so getItem returns null and getItemId returns 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void refreshChart() {
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	public boolean isEnabled(int position) {
		// The header row is not clickable; the other rows keep the default behaviour.
		return position == 0 ? false : super.isEnabled(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		switch (type) {
		case 0:
			// The header is rebound from stockInfo on every call, while the chart and detail rows
			// are only created once and then returned as they are.
			if (convertView == null)
				convertView = new StockBaseInfoView(context, stockId, stockName);
			((StockBaseInfoView) convertView).bindStockInfo(stockInfo);
			break;

		case 1:
			if (convertView == null)
				convertView = chartView;
			break;

		case 2:
			if (convertView == null) {
				convertView = new StockDetailView(context, stockId);
			}
			break;
		}
		return convertView;
	}

	private static class ViewTypeCounter {
		public static int count() {
			return 3;
		}
	}

	private void setupChart(StockChartView chart,
			final Context serviceProvider) {
		// The chart type from a click goes straight to openChartDetail, which sends it as the
		// "lineType" extra.
		chart.setOnClickChartListener(new ChartClickListener() {
			@Override
			public void onChartClick(int type) {
				openChartDetail(type);
			}
		});
		ChartDataProvider provider = new ChartDataProvider() {

			@Override
			public void requestMinuteData(StockDataCallback listener) {
				StockTradeAdapter.this.loadTimeLine(listener);
			}

			@Override
			public void requestKLineData(IndexLoadListener listener) {
				StockTradeAdapter.this.loadKLine(listener);
			}

			@Override
			public void requestIndexData(IndexDataListener listener) {
				StockTradeAdapter.this.loadStockInfo(listener);
			}

		};
		// The chart fetches its data through this provider, so the three load methods below run
		// when the chart asks for them.
		chart.setStock(stockId, "", true, provider);
	}

	/**
	 * For states 1 and 2 only onNoData is called. Otherwise cached handicap JSON goes to the
	 * listener first if present and parseable, with parse errors printed and skipped. The network
	 * result is then saved as a string and passed on as a JSONObject, and a failure calls onNoData
	 * even if cached data was already delivered.
	 */
	public void loadStockInfo(final IndexDataListener listener) {
		if (stockInfo != null
				&& (stockInfo.getState() == 2 || stockInfo
						.getState() == 1)) {
			listener.onNoData();
		} else {
			StockDataTable table = new StockDataTable(
					context);
			String jsonString = table.loadJson(stockId);
			table.close();
			if (!TextUtils.isEmpty(jsonString)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					listener.onData(jsonObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			stockClient.requestHandicap(stockId, new ResponseCallback() {

				@Override
				public void onSuccess(Object object) {
					StockDataTable table = new StockDataTable(
							context);
					table.saveJson(stockId, object.toString());
					table.close();
					listener.onData((JSONObject) object);
				}

				@Override
				public void onFailure(int code, String errorMessage) {
					listener.onNoData();
				}
			});
		}
	}

	public void loadKLine(final IndexLoadListener listener) {
		// Starts at 1 and becomes the time of the last cached bar, so the request asks only from
		// that point to the fixed endTime. For example, a cache ending at time T gives a request
		// from T, and the reply is merged into the cached list.
		long lastKLineTime = 1;
		byte[] chartData = chartCache.read(stockId);
		if (chartData != null && chartData.length > 0) {
			kLines = KLineData2.fromBytes(chartData, context);
			lastKLineTime = kLines.get(kLines.size() - 1)
					.getTime();
			if (listener != null) {
				listener.onLoaded(kLines);
			}
		}
		long endTime = 32500886400000L;
		stockClient.requestKLine(stockId, 1, 0,
				lastKLineTime, endTime, new ResponseCallback() {
					@Override
					public void onFailure(int code, String errorMessage) {
						listener.onFailed();
					}

					@Override
					public void onSuccess(Object object) {
						ArrayList<KLineData2> dataLines = KLineData2
								.fromResponse(object, context);
						// An empty response delivers the cached list again, which is null when
						// nothing was cached.
						if (dataLines == null || dataLines.size() == 0) {
							listener.onLoaded(kLines);
						} else {
							if (kLines != null) {
								kLines = KLineData2
										.merge(kLines, dataLines);
							} else {
								kLines = dataLines;
							}
							// 通知更新K线数据
							listener.onLoaded(kLines);
							// After a merge, the whole list is serialized again and saved with its
							// last bar's time as the cache stamp.
							byte[] bytes = KLineData2.toBytes(kLines);
							chartCache.save(stockId, bytes,
									kLines.get(kLines.size() - 1)
											.getTime());
						}
					}
				});
	}

	private void loadTimeLine(final StockDataCallback listener) {
		if (stockInfo != null
				&& (stockInfo.getState() == 2 || stockInfo
						.getState() == 1)) {
			// For states 1 and 2 no minute data is loaded. The chart gets only the price from
			// stockInfo.
			listener.onNoData();
			chartView.setStockPrice(stockInfo.getPrice());
		} else {
			long lastTimeStamp = 0;
			StockDataTable table = new StockDataTable(
					context);
			byte[] chartData = table.read(stockId);
			table.close();
			// Cached minute data is delivered first, and their last time bounds the request. 0 means
			// fetch from the start.
			if (chartData != null && chartData.length > 0) {
				ArrayList<KLineData> dataArrayList = KLineData
						.fromBytes(chartData);
				if (dataArrayList != null && dataArrayList.size() > 0) {
					listener.onDataLoaded(dataArrayList);
					lastTimeStamp = dataArrayList.get(dataArrayList.size() - 1)
							.getTime();
				}
			}
			stockClient.requestMinuteData(stockId, 0, lastTimeStamp,
					new ResponseCallback() {

						@Override
						public void onSuccess(Object object) {
							// The same constant goes to fromResponse and is used as the save stamp
							// below.
							long lastTime = 99999999999999L;
							ArrayList<KLineData> dataArrayList = KLineData
									.fromResponse(object, true, lastTime);
							if (dataArrayList == null
									|| dataArrayList.size() == 0) {
								listener.onNoData();
							} else {
								// The bytes saved below hold only the lines from this response,
								// not the cached lines delivered earlier.
								listener.onDataLoaded(dataArrayList);
								StockDataTable table = new StockDataTable(
										context);
								byte[] bytes = KLineData
										.toBytes(dataArrayList);
								table.save(stockId, bytes, lastTime);
								table.close();
							}
						}

						@Override
						public void onFailure(int code, String errorMessage) {
							// A failure calls onNoData even when cached minute data was already
							// delivered.
							listener.onNoData();
						}
					});
		}
	}

	/**
	 * Needs a non-null stockInfo, whose state and price travel as extras along with the chart
	 * type, id and name.
	 */
	private void openChartDetail(int chartType) {
		Intent intent = new Intent(context, StockChartDetailActivity.class);
		intent.putExtra("lineType", chartType);
		intent.putExtra("isStock", true);
		intent.putExtra("stockId", stockId);
		intent.putExtra("stockName", stockName);
		intent.putExtra("stockState",
				stockInfo.getState());
		intent.putExtra("stockPrice",
				stockInfo.getPrice());
		context.startActivity(intent);
	}

}
