package com.selnolix.qiniu.net;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.ui.personal.AddVerificationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job: find friends (a search, the experts), ask one with a verification and be his friend once he accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	private Object answer(java.util.function.Consumer<ResponseCallback> call) throws Exception {
		AtomicReference<Object> answer = new AtomicReference<>();
		call.accept(new ResponseCallback() {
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
		return answer.get();
	}

	private static List<String> names(JSONArray rows, String key) throws Exception {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++) {
			names.add(rows.getJSONObject(i).getString(key));
		}
		return names;
	}

	@Test
	public void aFoundUserAskedWithAVerificationBecomesAFriendOnceHeAccepts() throws Exception {
		backend.logIn("13800000001");
		int other = backend.server.accounts.register("13800000002", "secret").put("nick_name", "价值投资者").getInt("uin");
		AceService aces = AceService.getInstance(RuntimeEnvironment.getApplication());

		JSONObject found = (JSONObject) answer(callback -> aces.searchFriends("价值", callback));
		assertEquals(List.of("价值投资者"), names(found.getJSONArray("data"), "nickName"));
		JSONObject experts = (JSONObject) answer(aces::getAceList);
		assertEquals(List.of("王守仁", "李清照", "张衡"), names(experts.getJSONArray("data"), "nickName"));

		AddVerificationActivity verification = Robolectric.buildActivity(AddVerificationActivity.class,
				new Intent().putExtra("fin", String.valueOf(other))).setup().get();
		((EditText) verification.findViewById(R.id.et_verification)).setText("我是你的老同学");
		verification.findViewById(R.id.btn_send).performClick();
		waitFor(verification::isFinishing);

		JSONArray asked = ((JSONObject) backend.call(other, "newFriends", "max_id", "0")).getJSONArray("data");
		assertEquals("我是你的老同学", asked.getJSONObject(0).getString("attach"));
		assertEquals("3", asked.getJSONObject(0).getString("status"));
		backend.call(other, "acceptFriend", "fin", asked.getJSONObject(0).getString("friend"));
		JSONObject contacts = (JSONObject) answer(DataManager.getInstance(RuntimeEnvironment.getApplication())::requestContacts);
		assertEquals(List.of("价值投资者"), names(contacts.getJSONArray("friends"), "nickName"));
	}
}
