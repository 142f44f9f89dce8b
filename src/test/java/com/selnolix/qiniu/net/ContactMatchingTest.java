/*
 * Checks AceService's contact upload and matched pages against the in-process server. A user is
 * logged in, a second phone is registered, and a third becomes a friend through a verify and
 * accept; then a four-entry phone book is uploaded. The page helper asks requestContactFriends for
 * one page of size 2 and runs the main looper until the callback answers. Matched users to add
 * come first, then numbers to invite, then friends, and a page past the end is empty.
 */
package com.selnolix.qiniu.net;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.testing.LiveBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Contact matching: the phone book's numbers, made plain, are matched against the users, page by page:
 * users to add first, then numbers to invite, then friends.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactMatchingTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	/**
	 * Returns one page's data object. A failure stores its error string, so the cast below fails
	 * the test instead of waiting on a success.
	 */
	private JSONObject page(AceService aces, int page) throws Exception {
		AtomicReference<Object> answer = new AtomicReference<>();
		aces.requestContactFriends(page, 2, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				answer.set(object);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				answer.set(errorString);
			}
		});
		waitFor(() -> answer.get() != null);
		return ((JSONObject) answer.get()).getJSONObject("data");
	}

	@Test
	public void thePhoneBookIsMatchedAgainstTheUsers() throws Exception {
		int me = backend.logIn("13800000001");
		backend.server.accounts.register("13800000002", "secret").put("nick_name", "老王");
		int friend = backend.server.accounts.register("13800000003", "secret").put("nick_name", "老张").getInt("uin");
		// Friendship takes two calls: the friend asks with verify, then the logged-in user
		// accepts.
		backend.call(friend, "verify", "fin", String.valueOf(me), "text", "");
		backend.call(me, "acceptFriend", "fin", String.valueOf(friend));

		// normalizePhone drops the +86 prefix, spaces and dashes, and answers null for a
		// landline-form number such as 010-12345678.
		assertEquals("13800000002", UserInfo2.normalizePhone("+86 138-0000-0002"));
		assertNull(UserInfo2.normalizePhone("010-12345678"));
		// The four entries are one registered non-friend, one unknown number, the friend, and the
		// user's own phone.
		JSONArray book = new JSONArray().put(new JSONObject().put("n", "王哥").put("m", "13800000002"))
				.put(new JSONObject().put("n", "李姐").put("m", "13900000009"))
				.put(new JSONObject().put("n", "张叔").put("m", "13800000003"))
				.put(new JSONObject().put("n", "我").put("m", "13800000001"));
		AceService aces = AceService.getInstance(RuntimeEnvironment.getApplication());
		// The callback is null, so the upload is not awaited through it; the server's contact
		// count is polled until all four entries are stored.
		aces.requestUploadContact(new JSONObject().put("contacts", book), null);
		waitFor(() -> ((JSONObject) backend.call(me, "contactCount")).optJSONObject("data").optInt("counts") == 4);

		JSONObject first = page(aces, 0);
		// With a page size of 2, page 0 holds the registered non-friend and the unregistered
		// number. tokenName is the phone book's name for the contact, nickName the name the server
		// has.
		assertEquals("老王", first.getJSONArray("registried").getJSONObject(0).getString("nickName"));
		assertEquals("王哥", first.getJSONArray("registried").getJSONObject(0).getString("tokenName"));
		assertEquals("1", first.getJSONArray("registried").getJSONObject(0).getString("status"));
		assertEquals("李姐", first.getJSONArray("unRegistry").getJSONObject(0).getString("tokenName"));
		// The friend comes after the other kinds, on page 1. Page 2 has no keys at all, so its
		// data object has length 0.
		assertEquals("张叔", page(aces, 1).getJSONArray("friends").getJSONObject(0).getString("tokenName"));
		assertEquals(0, page(aces, 2).length());
	}
}
