/*
 * Builds the stock-picking centre and a topic's detail screen with Robolectric, then checks which
 * screen each item click starts and what the detail lists. The centre test needs no waiting
 * because it only inspects started intents. The detail test waits until the rows and the gain line
 * have loaded, then checks the stocks' order and the intent that a stock click starts.
 */
package com.selnolix.qiniu.ui.discovery;

import static com.selnolix.qiniu.testing.Backend.rows;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;
import com.selnolix.qiniu.ui.topic.TopicDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stock-picking centre: its entries to the topics and the margin statistics, and a topic's detail with its
 * stocks under its gain, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StockPickingCentreTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void theCentreOpensTheTopicsAndTheMarginStatistics() throws Exception {
		SelectStocksCenterActivity centre = Robolectric.buildActivity(SelectStocksCenterActivity.class).setup().get();
		XListView list = (XListView) centre.findViewById(R.id.discovery_listview);
		// getNextStartedActivity removes each started intent from the queue, so each click's
		// target is read before the next click.
		list.performItemClick(null, 1, 1);
		assertEquals(TopicStockActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 2, 2);
		assertEquals(DiscoveryRZRJActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTopicsDetailListsItsStocksMostRisenFirstUnderItsGain() throws Exception {
		// Beside the topic id and name, the day count of 5 selects the five-day label checked
		// below.
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
				.putExtra("intent_flag_topic_id", "9").putExtra("intent_flag_topic_name", "消费龙头")
				.putExtra("intent_flag_topic_days", 5);
		TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, detail).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.quotations_content_list);
		// Three stock rows plus a visible gain line mean that both the stocks and the topic's gain
		// have arrived.
		waitFor(() -> rows(list) == 3 && activity.findViewById(R.id.layout_line).getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.cur_topic_5days_percent),
				((TextView) activity.findViewById(R.id.tv_days)).getText().toString());
		// The gain is a percentage with an optional sign and two decimals, for example +1.25% or
		// -0.50%.
		assertTrue(((TextView) activity.findViewById(R.id.tv_today_gain)).getText().toString().matches("[+-]?\\d+\\.\\d\\d%"));

		// The stocks occupy adapter positions 2 to 4, after the list's leading rows.
		StockTradeInfo first = (StockTradeInfo) list.getItemAtPosition(2);
		for (int position = 3; position < 5; position++) {
			// A compareTo result of 0 or less means the first stock sorts no later than each of
			// the others.
			assertTrue(first.compareTo((StockTradeInfo) list.getItemAtPosition(position)) <= 0);
		}
		// Clicking the first stock opens its trade detail, with its code in the stock-code extra.
		list.performItemClick(null, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(StockTradeDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(first.getCode(), intent.getStringExtra("intent_flag_stockcode"));
	}
}
