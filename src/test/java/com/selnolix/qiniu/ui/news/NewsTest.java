/*
 * Tests the news screens. The news-flash centre loads pages newest first, 20 rows and then the
 * remaining 11, and opens an item's detail. A detail opened with a joined room shares the item to
 * the chat. A catalogue pages through its items and opens one. The list screen shows content and a
 * title for its type, and picks a photo or text adapter by type. loadMore() and canLoadMore() both
 * work through the XListView footer.
 */
package com.selnolix.qiniu.ui.news;

import static com.selnolix.qiniu.testing.Backend.footer;
import static com.selnolix.qiniu.testing.Backend.rows;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.news.NewsPhotoAdapter;
import com.selnolix.qiniu.adapter.news.NewsTextAdapter;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.net.AnchorService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.discovery.NewsFlashCenterActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * News: the news-flash centre, a catalogue, a catalogue's list, an item's detail and its sharing to a live room,
 * against the stand-in's 31 news (17 of catalogue 2 行业, 8 of catalogue 1 公司, 6 研报).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Each test gets a new backend rule, because JUnit makes a new instance of this class per
	 * test.
	 */
	@Rule
	public Backend backend = new Backend();

	/** Taps the list's "load more" footer, as the user pulling up does. */
	private static void loadMore(XListView list) {
		// Asserting first makes a hidden footer fail the test instead of taking a click that does
		// nothing.
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		footer(list).performClick();
	}

	/**
	 * A hidden footer means the list has no further page to load.
	 */
	private static boolean canLoadMore(XListView list) {
		return footer(list).getVisibility() == View.VISIBLE;
	}

	@Test
	public void newsFlashesComePageByPageNewestFirstAndOpenTheirDetail() throws Exception {
		NewsFlashCenterActivity activity = Robolectric.buildActivity(NewsFlashCenterActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.news_flash_list_view);
		waitFor(() -> rows(list) == 20);
		// The list's header takes position 0, so the first news row is at position 1. The loop
		// below reads positions 1 to 31 for the same reason.
		assertEquals(12, ((NewsItem) list.getItemAtPosition(1)).getId());
		loadMore(list);
		waitFor(() -> rows(list) == 31);
		assertFalse(canLoadMore(list));
		// Each row's time must be greater than or equal to the next one's. Equal times are
		// allowed, so ties do not fail the test.
		for (int position = 2; position <= 31; position++) {
			assertTrue(((NewsItem) list.getItemAtPosition(position - 1)).getTime()
					>= ((NewsItem) list.getItemAtPosition(position)).getTime());
		}

		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The first row is item 12, and its id goes to the detail as a long extra.
		assertEquals(12, intent.getLongExtra("news_id", 0));
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		TextView content = (TextView) detail.findViewById(R.id.news_content);
		// The detail loads its content asynchronously, so the test waits for text before checking
		// the title and the start of the content.
		waitFor(() -> content.getText().length() > 0);
		assertEquals("沪指收跌，银行板块逆势走强", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
		assertTrue(content.getText().toString().startsWith("两市今日震荡整理"));
	}

	@Test
	public void aNewsItemOpenedInALiveRoomIsSharedToItsChat() throws Exception {
		backend.logIn("13800000062");
		// The reference holds either the room JSON on success or the error string on failure.
		// Either way the wait below ends.
		AtomicReference<Object> room = new AtomicReference<>();
		AnchorService.getInstance(RuntimeEnvironment.getApplication()).joinRoom(1, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				room.set(object);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				room.set(errorString);
			}
		});
		waitFor(() -> room.get() != null);
		// The id is passed as a long (12L) to match getLongExtra. The room info is what makes the
		// share button appear.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("news_id", 12L)
				.putExtra("news_catalogue", "详情").putExtra("intent_flag_is_live", LiveInfo.fromJson((JSONObject) room.get()));
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		View share = detail.findViewById(R.id.tv_title_next);
		waitFor(() -> share.getVisibility() == View.VISIBLE);

		share.performClick();
		// The share click opens a dialog that shows the item's title.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("沪指收跌，银行板块逆势走强", ((TextView) dialog.findViewById(R.id.tv_news_content)).getText().toString());
		((EditText) dialog.findViewById(R.id.et_leave_msg)).setText("银行股值得关注");
		dialog.findViewById(R.id.btn_dialog_right).performClick();
		waitFor(() -> "已分享到直播间".equals(ShadowToast.getTextOfLatestToast()));
		// A successful share confirms with a toast and closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aCatalogueListsItsHeadlinesPageByPageAndOpensAnItem() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsCatalogueActivity.class)
				.putExtra("news_catalogue_id", 2).putExtra("news_catalogue_name", "行业新闻");
		NewsCatalogueActivity activity = Robolectric.buildActivity(NewsCatalogueActivity.class, intent).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.catalogue_list_view);
		// The first page holds 10 rows before the page size is changed.
		waitFor(() -> rows(list) == 10);
		activity.pageSize = 5; // the 17 items take a third page: 10, 5, then 2
		loadMore(list);
		waitFor(() -> rows(list) == 15);
		loadMore(list);
		waitFor(() -> rows(list) == 17);
		assertFalse(canLoadMore(list));

		// With the header at position 0, position 17 is the last of the 17 rows. It opens item 13.
		list.performItemClick(null, 17, 17);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(13, opened.getLongExtra("news_id", 0));
		// The catalogue name given to this screen is passed on to the detail.
		assertEquals("行业新闻", opened.getStringExtra("news_catalogue"));
	}

	@Test
	public void aCataloguesListShowsTheStoredItemsWithTheirTexts() throws Exception {
		Intent catalogue = new Intent(RuntimeEnvironment.getApplication(), NewsCatalogueActivity.class)
				.putExtra("news_catalogue_id", 2);
		XListView headlines = (XListView) Robolectric.buildActivity(NewsCatalogueActivity.class, catalogue).setup().get()
				.findViewById(R.id.catalogue_list_view);
		// The catalogue screen for type 2 is loaded first and left open. Then the list screen for
		// the same type is built.
		waitFor(() -> rows(headlines) == 10);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class).putExtra("news_type", 2);
		NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.news_list_view);
		waitFor(() -> rows(list) == 10);
		// No name was passed to the list screen, so its title comes from type 2 itself.
		assertEquals("行业新闻", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		for (int position = 1; position <= 10; position++) {
			assertFalse(((NewsItem) list.getItemAtPosition(position)).getContent().isEmpty());
		}
	}

	@Test
	public void companyNewsAreShownWithImagesAndTheOthersAsText() throws Exception {
		for (int type : new int[] {1, 2}) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class).putExtra("news_type", type);
			XListView list = (XListView) Robolectric.buildActivity(NewsListActivity.class, intent).setup().get()
					.findViewById(R.id.news_list_view);
			// XListView wraps the adapter to add its header and footer, so the real adapter is
			// taken out of the wrapper before its class is checked.
			Object adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			// Type 1 uses the photo adapter and type 2 the text adapter.
			assertEquals(type == 1 ? NewsPhotoAdapter.class : NewsTextAdapter.class, adapter.getClass());
		}
	}
}
