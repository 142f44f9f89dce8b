/*
 * Follows the create flow under Robolectric, from CombinationCreateActivity through the search,
 * topic, favourites and margin pickers, then the adjust and info screens. Each screen is built
 * from the intent the previous one started, through next. At each step a refusal toast is checked
 * before the missing input is given. The stored combination is then read back from the Backend. A
 * last test calls createCombination directly and checks the same refusals come back in
 * CombinationSteps.answer.
 */
package com.selnolix.qiniu.ui.combination;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static com.selnolix.qiniu.ui.combination.CombinationSteps.press;
import static com.selnolix.qiniu.ui.combination.CombinationSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.db.personal.CombinationFollowDao;
import com.selnolix.qiniu.db.personal.FavoriteStockDao;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.model.history.StockPosition;
import com.selnolix.qiniu.model.topic.TopicInfo;
import com.selnolix.qiniu.ranking.MarginRatioRankItem;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.topic.TopicStockSelectedActivity;
import com.selnolix.qiniu.view.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Creating a combination: stocks picked from the search, the favourites and a topic, weighted on the seek bars,
 * named and given a target gain, stored by the stand-in; and the checks that refuse it.
 */
@RunWith(RobolectricTestRunner.class)
public class CombinationCreateTest {
	/**
	 * A fresh Backend for each test; every test logs in on it before opening a screen.
	 */
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Takes the activity the given one last started, asserts its class is type, and builds and
	 * sets it up from that intent, so a flow can be followed screen by screen.
	 */
	private static <T extends Activity> T next(Activity activity, Class<T> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The text of the latest toast shown by any screen.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void pickedStocksBecomeACombination() throws Exception {
		backend.logIn("13800000001");
		// The favourite is added before the screen is built, so the favourites picker later lists
		// 600036.
		new FavoriteStockDao(context).addFavorite("600036");
		CombinationCreateActivity create = Robolectric.buildActivity(CombinationCreateActivity.class).setup().get();
		// the screen's sync brings the stock base its search needs
		waitFor(() -> new FavoriteStore(context).getStockName("600519") != null);
		// Next with no stock picked is refused.
		create.findViewById(R.id.tv_title_next).performClick();
		assertEquals("您还没有选择任何股票，不可创建基金", toast());

		((EditText) create.findViewById(R.id.search_input)).setText("茅台");
		// Searching "茅台" lists 600519, whose add button picks it.
		row((ListView) create.findViewById(R.id.stock_list), R.id.stock_code, "600519").findViewById(R.id.stock_add).performClick();

		create.findViewById(R.id.btn_combination_create_topic).performClick();
		CombinationTopicSelectedActivity topics = next(create, CombinationTopicSelectedActivity.class);
		XListView topicList = (XListView) topics.findViewById(R.id.quotations_content_list);
		waitFor(() -> topicList.getAdapter().getCount() > 5);
		// Topic rows are walked from position 2 until the one named 白酒 is found, then clicked.
		int white = 2;
		while (!"白酒".equals(((TopicInfo) topicList.getItemAtPosition(white)).getName())) {
			white++;
		}
		topicList.performItemClick(null, white, white);
		TopicStockSelectedActivity topicStocks = next(topics, TopicStockSelectedActivity.class);
		ListView stockList = (ListView) topicStocks.findViewById(R.id.stock_list);
		// The topic's stock list is waited on until it holds two rows.
		waitFor(() -> stockList.getAdapter().getCount() == 2);
		row(stockList, R.id.stock_code, "000858").findViewById(R.id.stock_add).performClick();
		topicStocks.findViewById(R.id.tv_title_next).performClick();
		// Next on the topic's stocks ends that screen with result code 2.
		assertEquals(2, shadowOf(topicStocks).getResultCode());

		create.findViewById(R.id.btn_combination_create_stock_favorite).performClick();
		CombinationStockFavoriteSelectedActivity favorites = next(create, CombinationStockFavoriteSelectedActivity.class);
		row((ListView) favorites.findViewById(R.id.stock_list), R.id.stock_code, "600036").findViewById(R.id.stock_add).performClick();
		favorites.findViewById(R.id.tv_title_next).performClick();
		// The favourites' result is delivered to create by hand, since Robolectric only records
		// what the finished activity set.
		shadowOf(create).receiveResult(favorites.getIntent(), 2, shadowOf(favorites).getResultIntent());

		CombinationAdjustActivity adjust = next(create, CombinationAdjustActivity.class);
		// Three stocks, one each from the search, the topic and the favourites, reach the adjust
		// screen in the combination_detail extra.
		assertEquals(3, ((CombinationDetail) adjust.getIntent().getSerializableExtra("combination_detail")).getStockPositions().size());
		adjust.findViewById(R.id.tv_title_next).performClick();
		// All three rows start at 0%, so next is refused.
		assertEquals("您的股票仓位全部为0.00%，不能有效创建基金，请返回调整仓位。", toast());
		ListView list = (ListView) adjust.findViewById(R.id.list_adjust);
		// 40 + 30 + 20 = 90 points leave 10% in cash.
		press(list, "600519", true, 40);
		press(list, "000858", true, 30);
		press(list, "600036", true, 20);
		assertEquals("现金 10.00%", ((TextView) adjust.findViewById(R.id.tv_cash_percent)).getText().toString());
		adjust.findViewById(R.id.tv_title_next).performClick();

		CombinationSetInfoActivity info = next(adjust, CombinationSetInfoActivity.class);
		// Empty name is refused first, then an empty gain.
		info.findViewById(R.id.tv_title_next).performClick();
		assertEquals("基金名字不可为空", toast());
		((EditText) info.findViewById(R.id.et_combination_name)).setText("白酒银行");
		info.findViewById(R.id.tv_title_next).performClick();
		assertEquals("收益率不可为空", toast());
		info.findViewById(R.id.et_combination_gain).performClick();
		((WheelView) info.findViewById(R.id.picker_num)).setSeletion(24);
		info.findViewById(R.id.tv_confirm).performClick();
		// reopened, the wheel stands at the 25% picked
		info.findViewById(R.id.et_combination_gain).performClick();
		info.findViewById(R.id.tv_confirm).performClick();
		info.findViewById(R.id.tv_title_next).performClick();
		// The info screen finishes once the Backend has taken the combination.
		waitFor(info::isFinishing);

		// the stand-in keeps it as the user's own, which the sync after creating it brings
		waitFor(() -> CombinationSteps.ids(CombinationFollowDao.QueryType.PAGE).size() == 1);
		// The single id the PAGE query lists is the new combination, read back with its name,
		// target, cash and weights.
		CombinationDetail created = CombinationSteps.detail(CombinationSteps.ids(CombinationFollowDao.QueryType.PAGE).get(0));
		assertEquals("白酒银行", created.getCombinationInfo().getName());
		assertEquals(0.25f, created.getCombinationInfo().getTargetGain(), 1e-6);
		assertEquals(0.1f, created.getCashPercent(), 1e-4);
		for (StockPosition stock : created.getStockPositions()) {
			assertEquals(stock.getStockCode().equals("600519") ? 0.4f : stock.getStockCode().equals("000858") ? 0.3f : 0.2f,
					stock.getHoldPercent(), 1e-4);
		}
		// The new combination's running flag is 1.
		assertEquals(1, created.getCombinationInfo().getRunningFlag());
	}

	/**
	 * Finds the attached fragment of the given page class and returns its list; the test fails
	 * when that page is not attached.
	 */
	private static XListView marginList(CombinationRZRJSelectedActivity activity, Class<?> page) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(fragment)) {
				return (XListView) fragment.getView().findViewById(R.id.quotations_content_list);
			}
		}
		throw new AssertionError("no page " + page);
	}

	@Test
	public void marginListsOfferTheirStocks() throws Exception {
		backend.logIn("13800000010");
		// The static selection is cleared, so only this test's pick is returned.
		CombinationCreateActivity.selectedStockCodes.clear();
		CombinationRZRJSelectedActivity margin = Robolectric.buildActivity(CombinationRZRJSelectedActivity.class).setup().get();
		XListView ratio = marginList(margin, CombinationRzjmRcjeFragment.class);
		// Each page is waited on until it holds 11 items besides two extra list positions, so its
		// first item is at position 2.
		waitFor(() -> ratio.getAdapter().getCount() - 2 == 11);
		String first = ((MarginRatioRankItem) ratio.getItemAtPosition(2)).getKey();
		row(ratio, R.id.stock_code, first).findViewById(R.id.stock_add).performClick();
		// right_btn moves to the next page, whose fragment is then found among those attached.
		margin.findViewById(R.id.right_btn).performClick();
		XListView balance = marginList(margin, CombinationRzyeLtszFragment.class);
		waitFor(() -> balance.getAdapter().getCount() - 2 == 11);
		margin.findViewById(R.id.right_btn).performClick();
		XListView netBuy = marginList(margin, CombinationDayTurnoverFragment.class);
		waitFor(() -> netBuy.getAdapter().getCount() - 2 == 11);
		// Only the one item picked on the first page comes back, with result code 2.
		margin.findViewById(R.id.next_step_btn).performClick();
		assertEquals(2, shadowOf(margin).getResultCode());
		assertEquals(Arrays.asList(first), shadowOf(margin).getResultIntent().getStringArrayListExtra("select_items"));
	}

	@Test
	public void theStandInRefusesWhatTheScreensRefuse() throws Exception {
		backend.logIn("13800000011");
		// An empty detail has no name, so the first call is refused for the name.
		CombinationDetail detail = new CombinationDetail();
		detail.setCombinationInfo(new CombinationInfo());
		assertFalse(CombinationSteps.call(c -> CombinationSteps.api().createCombination("", detail.getCreateData(), c)));
		assertEquals("基金名字不可为空", CombinationSteps.answer);
		detail.getCombinationInfo().setName("满仓");
		// Two stocks added but with no weights set are still refused as a fund without stocks.
		detail.addStocks(context, Arrays.asList("600519", "000858"), true);
		assertFalse(CombinationSteps.call(c -> CombinationSteps.api().createCombination("", detail.getCreateData(), c)));
		assertEquals("您的基金没有加入股票", CombinationSteps.answer);
		// 0.6 + 0.5 = 1.1 is over 100%, so the last call is refused too.
		detail.getStockPositions().get(0).setHoldPercent(0.6f);
		detail.getStockPositions().get(1).setHoldPercent(0.5f);
		assertFalse(CombinationSteps.call(c -> CombinationSteps.api().createCombination("", detail.getCreateData(), c)));
		assertEquals("股票仓位超过100%", CombinationSteps.answer);
	}
}
