/*
 * Drives StockChartView and KLineChart for stock 000001 through a Provider that fetches minute and
 * K-line data from the test back end with StockClient. The first test recomputes where point 120
 * of the minute chart must be drawn, using the previous close and the widest swing. The second
 * loads daily candles once, then checks that the weekly and monthly views match KLineData2's
 * grouping of those same days. The third feeds two hand-written daily lines into a bare KLineChart
 * and switches the adjust type.
 */
package com.selnolix.qiniu.view;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chart.ChartDataProvider;
import com.selnolix.qiniu.chart.IndexDataListener;
import com.selnolix.qiniu.chart.IndexLoadListener;
import com.selnolix.qiniu.chart.KLineChart;
import com.selnolix.qiniu.chart.MinuteLine;
import com.selnolix.qiniu.chart.StockDataCallback;
import com.selnolix.qiniu.model.KLineData;
import com.selnolix.qiniu.model.KLineData2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.testing.Backend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The minute and K-line data handling of the stock chart: a scale centred on the previous close, candles loaded
 * once for every period, weeks and months grouped from the days, the adjusted candles chosen by adjust type.
 */
@RunWith(RobolectricTestRunner.class)
public class StockChartViewTest {
	@Rule
	public Backend backend = new Backend();

	/** Loads from the stand-in and counts the K-line loads. */
	private static class Provider implements ChartDataProvider {
		final StockClient client = new StockClient(RuntimeEnvironment.getApplication());
		/**
		 * Counts calls to requestKLineData, so the period test can prove that switching to weeks
		 * and months reuses the daily candles instead of loading again.
		 */
		int kLineLoads;

		@Override
		public void requestMinuteData(final StockDataCallback listener) {
			client.requestMinuteData("000001", 1, 0, new Answer() {
				@Override
				public void onSuccess(Object object) {
					listener.onDataLoaded(KLineData.fromResponse(object, false, Long.MAX_VALUE));
				}
			});
		}

		@Override
		public void requestKLineData(final IndexLoadListener listener) {
			kLineLoads++;
			client.requestKLine("000001", 1, 1, 0, Long.MAX_VALUE, new Answer() {
				@Override
				public void onSuccess(Object object) {
					listener.onLoaded(KLineData2.fromResponse(object, RuntimeEnvironment.getApplication()));
				}
			});
		}

		@Override
		public void requestIndexData(IndexDataListener listener) {
			// Any call fails the test. Together with the GONE check on handicap_layout, this shows
			// that a chart set up for an index never asks for bid and ask levels.
			throw new AssertionError("an index has no bid and ask levels");
		}
	}

	/**
	 * Turns every failed request into an AssertionError carrying the server's message, so each
	 * request only has to supply onSuccess.
	 */
	private abstract static class Answer implements ResponseCallback {
		@Override
		public void onFailure(int errorCode, String errorString) {
			throw new AssertionError(errorString);
		}
	}

	@Test
	public void minuteScaleIsCentredOnThePreviousClose() throws Exception {
		StockChartView chart = new StockChartView(RuntimeEnvironment.getApplication());
		chart.setStock("000001", "上证指数", false, new Provider());
		MinuteLine minutes = (MinuteLine) chart.findViewById(R.id.minute_chart);
		// Waits until all 241 points have arrived. Index 120 below is the middle one of indices 0
		// to 240.
		waitFor(() -> minutes.getData().size() == 241);
		// Laying out at 400×300 gives the price area real bounds for getPointY to map into.
		minutes.layout(0, 0, 400, 300);
		float preClose = minutes.getData().get(0).getPrevClose();
		float top = minutes.getPriceArea().top;
		float bottom = minutes.getPriceArea().bottom;
		float highest = 0;
		for (KLineData point : minutes.getData()) {
			highest = Math.max(highest, Math.abs(point.getPrice() - preClose));
		}
		// the scale reaches as far from the previous close as the furthest point, and at least 1% of it
		float half = Math.max(highest, preClose * 0.01f);
		float price = minutes.getData().get(120).getPrice();
		// Worked example: with preClose 10 and half 0.5, a price of 10 maps to y = top +
		// 0.5/1·(bottom − top), halfway down the area, while a price of 10.5 maps to top. A
		// tolerance of 0.5 px allows for rounding.
		assertEquals(top + (preClose + half - price) / (2 * half) * (bottom - top), minutes.getPointY(120), 0.5);
		assertEquals(View.GONE, chart.findViewById(R.id.handicap_layout).getVisibility());
	}

	@Test
	public void candlesLoadOnceForEveryPeriodAndGroupByWeekAndMonth() throws Exception {
		StockChartView chart = new StockChartView(RuntimeEnvironment.getApplication());
		Provider provider = new Provider();
		chart.setStock("000001", "上证指数", false, provider);
		KLineChart kLine = (KLineChart) chart.findViewById(R.id.kline_chart);

		// Clicking the daily tab triggers the single K-line load. The test goes on once the chart
		// has a last item.
		chart.findViewById(R.id.daily_line).performClick();
		waitFor(() -> kLine.getLastItem() != null);
		// the crosshair shows a day's volume in 万手
		kLine.layout(0, 0, 400, 300);
		// A touch-down at (200, 50) on the laid-out chart shows the crosshair. The fifth text
		// child of chart_text must then show that day's volume in 万手.
		kLine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
		assertTrue(((TextView) ((ViewGroup) chart.findViewById(R.id.chart_text)).getChildAt(4)).getText().toString().endsWith("万手"));
		ArrayList<KLineData2> days = new ArrayList<KLineData2>();
		// getItem returns null past the last candle (checked again at the end), so this loop
		// copies every daily candle.
		for (int i = 0; kLine.getItem(i) != null; i++) {
			days.add(kLine.getItem(i));
		}
		chart.findViewById(R.id.weekly_line).performClick();
		// The weekly and monthly views are grouped from the loaded days rather than fetched again,
		// as the load count of 1 below confirms.
		assertEquals(KLineData2.toWeekly(days).size(), count(kLine));
		chart.findViewById(R.id.monthly_line).performClick();
		assertEquals(KLineData2.toMonthly(days).size(), count(kLine));
		assertEquals(1, provider.kLineLoads);
		// A month's close is its last day's close, so the last monthly candle must close where the
		// last day did.
		assertEquals(days.get(days.size() - 1).getClosePrice(), kLine.getLastItem().getClosePrice(), 0.001);
		assertNull(kLine.getItem(days.size()));
	}

	@Test
	public void adjustTypeChoosesTheAdjustedCandles() throws Exception {
		KLineChart kLine = new KLineChart(RuntimeEnvironment.getApplication());
		// These are two daily lines. The expected values below fit one ratio of 4.95 to 10 between
		// the days: forward adjustment scales day one's close from 10 to 4.95, and backward
		// adjustment scales day two's close 5 to 5 × 10 / 4.95 ≈ 10.10.
		ArrayList<KLineData2> days = KLineData2.fromResponse(new JSONObject("{\"lines\":["
				+ "[1,10,11,9,10,10,100,10,10,10,10],[2,5,5.5,4.5,5,4.95,100,5,5,5,5]]}"), null);
		KLineData2.computeAdjust(days);
		kLine.setKLineData(days);
		kLine.setForwardData(KLineData2.toForwardAdjusted(days));
		kLine.setBackwardData(KLineData2.toBackwardAdjusted(days));
		// With no adjust type set, the chart shows the unadjusted candles.
		assertEquals(10, kLine.getItem(0).getClosePrice(), 0.001);
		kLine.setAdjustType(1);
		assertEquals(4.95, kLine.getItem(0).getClosePrice(), 0.001);
		kLine.setAdjustType(2);
		assertEquals(10.1, kLine.getLastItem().getClosePrice(), 0.01);
		assertNotNull(kLine.getLastItem());
	}

	/**
	 * Counts a chart's candles by walking getItem until it returns null.
	 */
	private static int count(KLineChart kLine) {
		int n = 0;
		while (kLine.getItem(n) != null) {
			n++;
		}
		return n;
	}
}
