package com.selnolix.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chart.ChartDataProvider;
import com.selnolix.qiniu.chart.KLineChart;
import com.selnolix.qiniu.chart.MinuteLine;
import com.selnolix.qiniu.model.KLineData2;
import com.selnolix.qiniu.model.StockTradeInfo;

import java.util.ArrayList;

/**
 * 行情图: a stock's or index's minute line and its daily, weekly and monthly K-lines behind period tabs, with a
 * crosshair that follows a touch, and for a stock the five bid and ask levels beside the minute line. The data
 * comes from a ChartDataProvider.
 */
public class StockChartView extends LinearLayout {

	/** A choice of the chart's range (0 the day's minutes, 1 daily, 2 weekly, 3 monthly) left to the host. */
	public interface OnRangeChangeListener {
		void onRangeChanged(int range);
	}

	final StockChartHandler handler = new StockChartHandler(this);
	View loadingView;
	MinuteLine minuteChartView;
	View[] periodTabs;
	/** 0 the minute line, 1 daily, 2 weekly, 3 monthly K-line. */
	int chartType;
	boolean isLoading;
	/** Of the minute line (0) and the candles (1): 0 not loaded, 1 loading, 2 loaded. */
	int[] loadStates = new int[2];
	ArrayList<KLineData2> kLineList;
	OnRangeChangeListener rangeChangeListener;

	private KLineChart kLineChartView;
	private ChartTextLayout chartText;
	private View handicapLayout;
	private TextView priceText;
	private final StockTextView[] levelPrices = new StockTextView[10];
	private final TextView[] levelCounts = new TextView[10];
	private ChartDataProvider provider;
	private boolean isStock;

	public StockChartView(Context context) {
		this(context, null);
	}

	public StockChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_stock_chart, this, true);
		loadingView = findViewById(R.id.chart_loading);
		minuteChartView = (MinuteLine) findViewById(R.id.minute_chart);
		kLineChartView = (KLineChart) findViewById(R.id.kline_chart);
		chartText = (ChartTextLayout) findViewById(R.id.chart_text);
		chartText.setChartTextMode(2);
		priceText = (TextView) findViewById(R.id.chart_price);
		handicapLayout = findViewById(R.id.handicap_layout);
		periodTabs = new View[]{findViewById(R.id.min_line), findViewById(R.id.daily_line),
				findViewById(R.id.weekly_line), findViewById(R.id.monthly_line)};
		for (View tab : periodTabs) {
			tab.setOnClickListener(new PeriodTabClickListener(this));
		}
		LinearLayout levels = (LinearLayout) handicapLayout;
		for (int i = 0; i < 10; i++) {
			View row = inflater.inflate(R.layout.list_item_handicap, levels, false);
			((TextView) row.findViewById(R.id.handicap_name)).setText(i < 5 ? "卖" + (5 - i) : "买" + (i - 4));
			levelPrices[i] = (StockTextView) row.findViewById(R.id.handicap_price);
			levelCounts[i] = (TextView) row.findViewById(R.id.handicap_count);
			levels.addView(row);
		}
		minuteChartView.setOnTouchChartListener(new ChartTouchCallback() {
			@Override
			public void onTouch(int index) {
			}

			@Override
			public void onMove(int index) {
				setupCursor(minuteChartView.getPriceArea().bottom, minuteChartView.getLowerArea().centerY());
				chartText.setPoint(minuteChartView.getPointX(index), minuteChartView.getPointY(index));
				chartText.bindQuote(minuteChartView.getData().get(index), 1);
			}

			@Override
			public void onRelease() {
				chartText.setVisibility(GONE);
			}

			@Override
			public void onTechnicalClick() {
			}
		});
		kLineChartView.setOnTouchChartListener(new ChartTouchCallback() {
			@Override
			public void onTouch(int index) {
				onMove(index);
			}

			@Override
			public void onMove(int index) {
				setupCursor(kLineChartView.getPriceArea().bottom, kLineChartView.getLowerArea().centerY());
				chartText.setPoint(kLineChartView.getPointX(index), kLineChartView.getPointY(index));
				chartText.bindTrade(kLineChartView.getItem(index), 1000000);
			}

			@Override
			public void onRelease() {
				chartText.setVisibility(GONE);
			}

			@Override
			public void onTechnicalClick() {
			}
		});
	}

	private void setupCursor(float base, float lower) {
		if (chartText.getVisibility() != VISIBLE) {
			chartText.setVisibility(VISIBLE);
			chartText.setupLayout(0, 0, 0, 0);
		}
		chartText.setOffsets(base, lower - base);
	}

	/**
	 * Shows the minute line of the stock (isStock, with its bid and ask levels) or index, loading it from the
	 * provider.
	 */
	public void setStock(String stockId, String stockName, boolean isStock, ChartDataProvider provider) {
		this.isStock = isStock;
		this.provider = provider;
		loadStates = new int[2];
		kLineList = null;
		selectChart(0);
	}

	/** Shows the chart of the type (0 the minute line, 1 daily, 2 weekly, 3 monthly K-line). */
	public void selectChart(int type) {
		periodTabs[type].performClick();
	}

	public void setOnClickChartListener(final ChartClickListener listener) {
		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChartClick(chartType);
			}
		};
		minuteChartView.setOnClickListener(click);
		kLineChartView.setOnClickListener(click);
	}

	/** Reloads the chart shown. */
	public void refresh() {
		if (chartType == 0) {
			getMinuteLine();
		} else if (!isLoading) {
			loadStates[1] = 0;
			getKLine();
		}
	}

	void getMinuteLine() {
		if (minuteChartView.getData().isEmpty()) {
			loadingView.setVisibility(VISIBLE);
		}
		provider.requestMinuteData(new MinuteDataCallback(this));
		if (isStock) {
			provider.requestIndexData(new HandicapCallback(this));
		}
	}

	void getKLine() {
		if (loadStates[1] == 2) {
			loadingView.setVisibility(GONE);
			refreshKLine();
		} else if (loadStates[1] == 0) {
			loadStates[1] = 1;
			isLoading = true;
			loadingView.setVisibility(VISIBLE);
			provider.requestKLineData(new KLineDataCallback(this));
		}
	}

	/** Shows the candles of the period chosen. */
	void refreshKLine() {
		if (kLineList == null) {
			return;
		}
		kLineChartView.setKLineType(chartType == 0 ? 1 : chartType);
		kLineChartView.setKLineData(chartType == 2 ? KLineData2.toWeekly(kLineList)
				: chartType == 3 ? KLineData2.toMonthly(kLineList) : kLineList);
	}

	void leaveChart(int type) {
		chartText.setVisibility(GONE);
	}

	void showChart(int type) {
		minuteChartView.setVisibility(type == 0 ? VISIBLE : GONE);
		kLineChartView.setVisibility(type == 0 ? GONE : VISIBLE);
		handicapLayout.setVisibility(isStock && type == 0 ? VISIBLE : GONE);
	}

	/** For a stock without minutes (suspended, not listed): its last price in place of the chart. */
	public void setStockPrice(String price) {
		loadingView.setVisibility(GONE);
		priceText.setVisibility(VISIBLE);
		priceText.setText(getResources().getString(R.string.stock_chart_no_trade, price));
	}

	void setHandicapFromStockInfo(StockTradeInfo stockInfo) {
		StockTradeInfo.PriceLevel[] sell = stockInfo.getSellLevels();
		StockTradeInfo.PriceLevel[] buy = stockInfo.getBuyLevels();
		for (int i = 0; i < 10; i++) {
			StockTradeInfo.PriceLevel[] side = i < 5 ? sell : buy;
			int index = i < 5 ? 4 - i : i - 5;
			if (side != null && index < side.length) {
				levelPrices[i].setText(side[index].getPrice());
				levelPrices[i].setRiseInfo(side[index].getRiseInfo());
				levelCounts[i].setText(side[index].getCount());
			}
		}
	}
}
