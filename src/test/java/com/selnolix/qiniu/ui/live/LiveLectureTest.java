/*
 * Walks an anchor's lecture on a stock from start to finish under Robolectric. An anchor logs in,
 * IM is started, the overlay service is made bindable, and the operation screen opens. From its
 * stocks tab the test adds a stock through the search screen and opens the lecture screen for it.
 * It then checks the minute line, the daily K-line, the switch to the weekly cycle, an indicator
 * picked by tapping the chart, the news page, and the popular list shown for an index. Robolectric
 * does not launch the screens the app asks for. The test takes each one with nextStarted(), builds
 * it by hand, and returns picker choices with receiveResult.
 */
package com.selnolix.qiniu.ui.live;

import static com.selnolix.qiniu.testing.Backend.rows;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static com.selnolix.qiniu.ui.live.LiveOperationMainActivityTest.bindableService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chart.KLineChart;
import com.selnolix.qiniu.chart.MinuteLine;
import com.selnolix.qiniu.db.stock.StockSearchDao;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.view.NoScrollViewPaper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: the anchor prepares a stock and lectures on it: its minute line, K-line, cycle and
 * indicator.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveLectureTest {
	/**
	 * JUnit makes a new instance of the test class for each test, so each test gets its own
	 * backend rule.
	 */
	@Rule
	public LiveBackend backend = new LiveBackend();

	/**
	 * Robolectric records startActivity calls instead of launching them. This takes the oldest
	 * recorded intent off that queue, or returns null if none is left, and the caller builds the
	 * screen from it.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the screen an intent starts, picks a row of its list and goes back with the choice. */
	private static Intent choose(Class<? extends Activity> screen, Intent request, int row) {
		// The chooser is built from the request intent the lecture screen sent. setup() runs it
		// through create, start and resume, so its list exists before the click.
		Activity chooser = Robolectric.buildActivity(screen, request).setup().get();
		// Both pickers passed in here, the cycle picker and the technical picker, are expected to
		// hold their rows in a list with this id.
		ListView list = (ListView) chooser.findViewById(R.id.technical_list);
		list.performItemClick(null, row, 0);
		// The chooser sets its result only when it is closed. Without the back key,
		// getResultIntent would have nothing to return.
		chooser.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		return shadowOf(chooser).getResultIntent();
	}

	@Test
	public void preparesAStockAndShowsItsMinuteLineKLineCycleAndIndicator() throws Exception {
		// The argument 2 picks this anchor's room. The same number is passed to room() just below.
		int anchor = backend.logInAnchor(2);
		backend.startIm(anchor);
		LiveInfo room = LiveInfo.fromJson(backend.room(anchor, 2));
		// This must run before the activity is built, because the screen binds to the service
		// during setup().
		LiveOperationService service = bindableService(room);
		ActivityController<LiveOperationMainActivity> operation = Robolectric.buildActivity(LiveOperationMainActivity.class,
				new Intent().putExtra("intent_flag_is_live", room)).setup();

		// The floating menu's stocks tab shows the prepared stocks, none yet.
		((View[]) LiveOperationMainActivityTest.field(service, "menuViews"))[1].performClick();
		// The menu click asks to start the operation screen with the stocks tab. Passing that
		// intent to the running controller delivers it to the existing screen rather than a second
		// one.
		operation.newIntent(nextStarted());
		// The empty view only exists once the stocks tab's content is attached, so it is polled
		// for before it is read.
		waitFor(() -> operation.get().findViewById(R.id.empty_view) != null);
		View empty = operation.get().findViewById(R.id.empty_view);
		assertEquals(View.VISIBLE, empty.getVisibility());

		// Search and add one.
		empty.performClick();
		// Pausing here, and resuming after the search screen finishes, copies the operation screen
		// going behind the search screen and coming back.
		operation.pause();
		Activity search = Robolectric.buildActivity(StockPrepareSearchActivity.class, nextStarted()).setup().get();
		// Typing only finds a match once the local stock table answers the keyword with exactly
		// one row, so the test waits for that first.
		waitFor(() -> new StockSearchDao(search).search("宁德").size() == 1);
		((EditText) search.findViewById(R.id.search_stock)).setText("宁德");
		ListView found = (ListView) search.findViewById(R.id.all_stock_list);
		// The add button sits inside the row's own view. The test builds row 0 through the adapter
		// and clicks the button, because an item click would not reach it.
		found.getAdapter().getView(0, null, found).findViewById(R.id.stock_add).performClick();
		search.finish();
		operation.resume();
		ListView prepared = (ListView) operation.get().findViewById(R.id.prepare_stock_list);
		// The prepared list must grow to five entries after the add.
		waitFor(() -> prepared.getAdapter().getCount() == 2 + 3);

		// Lecture on it: minute line and handicap, then the K-line.
		prepared.performItemClick(null, 3, 0);
		// Clicking row 3 of the prepared list starts the lecture screen. The room info it passes
		// carries the added stock's code, checked on the next line.
		Intent lecture = nextStarted();
		assertEquals("300750", ((LiveInfo) lecture.getSerializableExtra("intent_flag_is_live")).getStockCode());
		LiveAnchorLectureActivity lecturing = Robolectric.buildActivity(LiveAnchorLectureActivity.class, lecture).setup().get();
		MinuteLine minutes = (MinuteLine) lecturing.findViewById(R.id.mline);
		// Both the minute data and the handicap layout load on their own, so the test waits for
		// both before it reads them.
		waitFor(() -> minutes.getData().size() > 0 && lecturing.findViewById(R.id.handicap_layout).getVisibility() == View.VISIBLE);
		assertEquals("宁德时代", ((TextView) lecturing.findViewById(R.id.tv_stockname)).getText().toString());
		((NoScrollViewPaper) lecturing.findViewById(R.id.viewPager)).setCurrentItem(1);
		KLineChart daily = (KLineChart) lecturing.findViewById(R.id.kline_daily);
		// A non-null last item shows the daily K data has arrived, not just that the page is
		// visible.
		waitFor(() -> daily.getVisibility() == View.VISIBLE && daily.getLastItem() != null);

		// The cycle picker switches to the weekly K-line.
		lecturing.findViewById(R.id.kline_mode).performClick();
		Intent cycle = nextStarted();
		// Row 6 of the cycle picker is returned as RESULT_OK. The checks below show it selects the
		// weekly chart and renames the mode label.
		shadowOf(lecturing).receiveResult(cycle, Activity.RESULT_OK, choose(LiveKLineCycleIndicatorsActivity.class, cycle, 6));
		KLineChart weekly = (KLineChart) lecturing.findViewById(R.id.kline_weekly);
		// The height must be positive, because the tap below is placed at 90% of it.
		waitFor(() -> weekly.getVisibility() == View.VISIBLE && weekly.getHeight() > 0);
		assertEquals("周K线", ((TextView) lecturing.findViewById(R.id.kline_mode)).getText().toString());

		// A tap on the indicator area picks MACD.
		weekly.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, weekly.getHeight() * 0.9f, 0));
		weekly.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, weekly.getHeight() * 0.9f, 0));
		Intent technical = nextStarted();
		// Row 3 of the technical picker, returned as RESULT_OK, sets the chart's extra type to 2,
		// as the next line asserts.
		shadowOf(lecturing).receiveResult(technical, Activity.RESULT_OK, choose(LiveKLineTechnicalActivity.class, technical, 3));
		assertEquals(2, weekly.getExtraType());
		assertTrue(weekly.getLastItem().getClosePrice() > 0);

		// The third page: the stock's news (公司, type 1).
		((NoScrollViewPaper) lecturing.findViewById(R.id.viewPager)).setCurrentItem(2);
		ViewGroup news = (ViewGroup) lecturing.findViewById(R.id.stock_news_view);
		waitFor(() -> news.getChildCount() > 0);
		// endsWith lets the row text carry something before the headline.
		assertTrue(((TextView) news.getChildAt(0)).getText().toString().endsWith("宁德时代发布新一代储能电池"));

		// On an index the third page lists its popular stocks, and a pull down reloads them.
		LiveInfo index = (LiveInfo) lecture.getSerializableExtra("intent_flag_is_live");
		// Switching the same room info to an index changes what the third page shows.
		index.setStock(false);
		index.setStockCode("399300");
		// A fresh lecture screen is built for the index, so the stock screen above is unaffected.
		LiveAnchorLectureActivity onIndex = Robolectric.buildActivity(LiveAnchorLectureActivity.class,
				new Intent().putExtra("intent_flag_is_live", index)).setup().get();
		((NoScrollViewPaper) onIndex.findViewById(R.id.viewPager)).setCurrentItem(2);
		XListView popular = (XListView) onIndex.findViewById(R.id.popular_list);
		waitFor(() -> rows(popular) > 2);
		// The row count is saved so that, after the refresh, the list can be shown to hold the
		// same rows again rather than extra ones.
		int shown = rows(popular);
		((XListView.IXListViewListener) LiveOperationMainActivityTest.field(popular, "mListViewListener")).onRefresh();
		// A pull-down refresh replaces the popular rows. If it appended them, the count would grow
		// past the saved value and this wait would not succeed.
		waitFor(() -> rows(popular) == shown);
	}
}
