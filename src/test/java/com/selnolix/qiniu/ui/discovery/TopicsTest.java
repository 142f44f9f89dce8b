/*
 * Builds the hot-topic, all-topic, topic-detail and favourite screens with Robolectric and waits
 * until their lists fill from the Backend rule. Lists are measured in topic rows, which excludes
 * the one header row. One test checks the topics' order and the extras that a click starts the
 * detail with. The favourite test adds a topic, reads it back, then wipes the local store and
 * expects the list to refill.
 */
package com.selnolix.qiniu.ui.discovery;

import static com.selnolix.qiniu.testing.Backend.rows;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.topic.FavoriteItem;
import com.selnolix.qiniu.ranking.ConceptRankItem;
import com.selnolix.qiniu.ranking.IndustryRankEntry;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.topic.TopicDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stock-picking centre's topics: today's and the n-day hot topics, all topics, a topic's detail and the favourite
 * topics, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
	@Rule
	public Backend backend = new Backend();

	/** The topic rows of a list whose adapter has one header row ahead of them. */
	private static int topicRows(XListView list) {
		// Clamps at 0 so that a list without even its header row reads as 0 rather than -1.
		return Math.max(0, rows(list) - 1);
	}

	@Test
	public void todaysHotTopicsAreListedMostRisenFirstAndOpenTheirDetail() throws Exception {
		TopicStockActivity activity = Robolectric.buildActivity(TopicStockActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.quotations_content_list);
		waitFor(() -> topicRows(list) == 9);

		ListAdapter adapter = list.getAdapter();
		String previous = null;
		// Topic items sit at adapter positions 3 to 11, nine of them, after the list's leading
		// rows.
		for (int position = 3; position < 3 + 9; position++) {
			String percent = ((ConceptRankItem) adapter.getItem(position)).getPercentText();
			// Percents are compared as numbers once % is stripped, so 3.2% ranks above 1.05%. The
			// assertion message shows the offending percent.
			assertTrue(percent, previous == null || Double.parseDouble(previous.replace("%", ""))
					>= Double.parseDouble(percent.replace("%", "")));
			previous = percent;
		}
		ConceptRankItem top = (ConceptRankItem) adapter.getItem(3);
		// Clicking the top topic passes its key as the topic id and its name as the topic name.
		list.performItemClick(null, 3, 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(top.getKey(), intent.getStringExtra("intent_flag_topic_id"));
		assertEquals(top.getName(), intent.getStringExtra("intent_flag_topic_name"));
	}

	@Test
	public void fiveDayHotTopicsOpenTheirDetailOverFiveDays() throws Exception {
		FiveDayHotActivity activity = Robolectric.buildActivity(FiveDayHotActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.quotations_content_list);
		waitFor(() -> topicRows(list) == 9);

		// Five-day entries are IndustryRankEntry items, and the industry id becomes the detail's
		// topic id.
		IndustryRankEntry top = (IndustryRankEntry) list.getAdapter().getItem(3);
		list.performItemClick(null, 3, 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(top.getIndustryId(), intent.getStringExtra("intent_flag_topic_id"));
		// The default of 0 makes a missing extra fail the check against 5.
		assertEquals(5, intent.getIntExtra("intent_flag_topic_days", 0));
	}

	@Test
	public void twentyAndSixtyDayHotTopicsAndAllTopicsAreListed() throws Exception {
		XListView twenty = (XListView) Robolectric.buildActivity(TwentyDayHotActivity.class).setup().get()
				.findViewById(R.id.quotations_content_list);
		XListView sixty = (XListView) Robolectric.buildActivity(SixtyDayHotActivity.class).setup().get()
				.findViewById(R.id.quotations_content_list);
		XListView all = (XListView) Robolectric.buildActivity(AllTopicActivity.class).setup().get()
				.findViewById(R.id.quotations_content_list);
		// The three screens load side by side, and a single wait covers all of them.
		waitFor(() -> topicRows(twenty) == 9 && topicRows(sixty) == 9 && topicRows(all) == 9);
	}

	@Test
	public void aTopicAddedAsFavouriteIsListedAndKeptOnTheServer() throws Exception {
		backend.logIn("13800000061");
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
				.putExtra("intent_flag_topic_id", "4").putExtra("intent_flag_topic_name", "人工智能");
		TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, detail).setup().get();
		TextView favorite = (TextView) topic.findViewById(R.id.tv_title_next);
		// Clicking the title button adds the topic, and the button's label turns to the remove
		// text.
		favorite.performClick();
		assertEquals(topic.getString(R.string.discover_topic_favorite_remove), favorite.getText().toString());

		TopicFavoriteActivity favorites = Robolectric.buildActivity(TopicFavoriteActivity.class).setup().get();
		XListView list = (XListView) favorites.findViewById(R.id.my_favorites_list);
		// The topic info fills in after the favourite row appears, so the wait covers both; the
		// single favourite is at adapter position 2.
		waitFor(() -> topicRows(list) == 1 && ((FavoriteItem) list.getAdapter().getItem(2)).getTopicInfo() != null);
		assertEquals("人工智能", ((FavoriteItem) list.getAdapter().getItem(2)).getTopicInfo().getName());

		// Another phone of the same user: its empty list is older than the server's, which it takes.
		RuntimeEnvironment.getApplication().deleteDatabase("favorite_topic.db");
		// The preferences of the same name are cleared as well, and commit writes synchronously,
		// so the next screen starts from the empty state.
		RuntimeEnvironment.getApplication().getSharedPreferences("favorite_topic", 0).edit().clear().commit();
		XListView again = (XListView) Robolectric.buildActivity(TopicFavoriteActivity.class).setup().get()
				.findViewById(R.id.my_favorites_list);
		// The list refills with the one favourite held on the server.
		waitFor(() -> topicRows(again) == 1);
	}
}
