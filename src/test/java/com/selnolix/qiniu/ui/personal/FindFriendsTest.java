/*
 * Walks the friend-finding flow against a LiveBackend. It covers a name search in
 * AddStockFriendActivity that opens a user's detail, the experts list, and a phone-book match
 * served by a test contacts provider. Then a friend request with a verification text is accepted
 * on the server, and a third user's request is accepted in NewStockFriendActivity. Each screen is
 * built from the intent the one before it started, and backend.call plays the other users directly
 * on the server.
 */
package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.ui.discovery.DetailActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: find friends by a search, among the experts and in the phone book, ask one with a verification, and
 * answer those who ask.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	/** The phone's contacts, as the contacts provider answers them. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Each row gives three values, which the MatrixCursor lays out under the caller's
			// projection columns.
			MatrixCursor book = new MatrixCursor(projection);
			// The first number, written with a country code and spaces, belongs to the account
			// registered in the test; the second matches no account and becomes an invite row.
			book.addRow(new Object[] {1, "王哥", "+86 138 0000 0002"});
			book.addRow(new Object[] {2, "李姐", "139-0000-0009"});
			return book;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String text(ListView list, int row, int id) {
		// Renders a fresh row view for the position through the adapter and reads one TextView
		// from it, so it sees current data without the ListView being laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void friendsAreFoundBySearchAmongTheExpertsAndInThePhoneBook() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int me = backend.logIn("13800000001");
		// commit writes synchronously, so the phone is stored before any screen opens.
		context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("phone", "13800000001").commit();
		// The nick name set here is the one the prefix search below finds.
		int other = backend.server.accounts.register("13800000002", "secret").put("nick_name", "价值投资者").getInt("uin");

		AddStockFriendActivity add = Robolectric.buildActivity(AddStockFriendActivity.class).setup().get();
		((EditText) add.findViewById(R.id.et_search_content)).setText("价值");
		add.findViewById(R.id.btn_search).performClick();
		ListView found = (ListView) add.findViewById(R.id.list_search);
		// The search answers asynchronously, so the test polls for exactly one result.
		waitFor(() -> found.getAdapter().getCount() == 1);
		assertEquals("价值投资者", text(found, 0, R.id.tv_name));
		shadowOf(found).performItemClick(0);
		Intent detail = shadowOf(add).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the uin as a string extra.
		assertEquals(String.valueOf(other), detail.getStringExtra("intent_uin_data"));

		add.findViewById(R.id.ly_aces).performClick();
		AcesListActivity aces = Robolectric.buildActivity(AcesListActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		ListView experts = (ListView) aces.findViewById(R.id.list_ace);
		// Three experts are expected from the LiveBackend, the first named as asserted.
		waitFor(() -> experts.getAdapter().getCount() == 3);
		assertEquals("王守仁", text(experts, 0, R.id.tv_name));

		// The phone book, read through the contacts provider, is matched against the users.
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		add.findViewById(R.id.ly_add_by_phone).performClick();
		FriendAddListActivity phone = Robolectric.buildActivity(FriendAddListActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		ListView matched = (ListView) phone.findViewById(R.id.lv_friends);
		// Two contacts yield four adapter items; the checks below use index 1 for the registered
		// user and index 2 for the invite.
		waitFor(() -> matched.getAdapter() != null && matched.getAdapter().getCount() == 2 + 2);
		UserInfo2 registered = (UserInfo2) matched.getAdapter().getItem(1);
		assertEquals("价值投资者", registered.getNickName());
		assertEquals("李姐", ((UserInfo2) matched.getAdapter().getItem(2)).getContactName());
		// An invite row has no head image; his row, drawn in its view, shows it again.
		View invite = matched.getAdapter().getView(2, null, matched);
		// Reusing the invite view as convertView exercises the adapter's recycling path.
		assertEquals(View.VISIBLE, matched.getAdapter().getView(1, invite, matched).findViewById(R.id.iv_friend_head).getVisibility());

		// He is asked with a verification, and becomes a friend once he accepts.
		matched.getAdapter().getView(1, null, matched).findViewById(R.id.btn_status).performClick();
		AddVerificationActivity verification = Robolectric.buildActivity(AddVerificationActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		((EditText) verification.findViewById(R.id.et_verification)).setText("我是你的老同学");
		verification.findViewById(R.id.btn_send).performClick();
		waitFor(verification::isFinishing);
		// Acting as the other user, the test reads his new friends from max_id 0; the first entry
		// carries the verification text in attach and the requester in friend.
		JSONObject asked = ((JSONObject) backend.call(other, "newFriends", "max_id", "0")).getJSONArray("data").getJSONObject(0);
		assertEquals("我是你的老同学", asked.getString("attach"));
		backend.call(other, "acceptFriend", "fin", asked.getString("friend"));
		assertEquals("5", ((JSONObject) backend.call(me, "searchFriends", "text", "价值")).getJSONArray("data").getJSONObject(0)
				.getString("status"));

		// Another asks, and the request is accepted from the new friends.
		int third = backend.server.accounts.register("13800000003", "secret").put("nick_name", "老张").getInt("uin");
		// The third user sends me a request directly on the server, so the new-friends screen
		// holds one entry when it opens.
		backend.call(third, "verify", "fin", String.valueOf(me), "text", "一起看盘");
		NewStockFriendActivity requests = Robolectric.buildActivity(NewStockFriendActivity.class).setup().get();
		ListView asking = (ListView) requests.findViewById(R.id.list_newfriend);
		waitFor(() -> asking.getAdapter() != null && asking.getAdapter().getCount() == 1);
		assertEquals("一起看盘", text(asking, 0, R.id.tv_verification));
		asking.getAdapter().getView(0, null, asking).findViewById(R.id.btn_accept).performClick();
		// Accepting is asynchronous; the row's added label appears once the server answers.
		waitFor(() -> "已添加".equals(text(asking, 0, R.id.tv_added)));
	}
}
