/*
 * Drives PersonalInfoActivity under Robolectric against the Backend rule. The account's JSON
 * profile is seeded and synced into the local FriendDao store first. The screen must then show
 * that profile, accept an in-place name and gender edit, and write the edit back to both the
 * account JSON and the local user row.
 */
package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FriendDao;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.testing.Backend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Personal info: the profile comes from the stand-in; name and gender edited in place are saved on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void editedProfileIsSaved() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// logIn returns the numeric uin. It is kept as a String because FriendDao.queryUser takes
		// one, and it is parsed back for the accounts lookup.
		String uin = String.valueOf(backend.logIn("13800000001"));
		// user is the same JSON object the backend answers from, so the checks further down read
		// the saved values straight off it. The age goes in as the String "3".
		JSONObject user = backend.server.accounts.user(Integer.parseInt(uin)).put("nick_name", "小牛").put("gender", 1)
				.put("age", "3");
		// A log-in stores the user on the phone; the sync of his profile (set 1) does the same.
		RequestManager.getInstance(context).send(new SyncRequest(context, 1), null);
		waitFor(() -> new FriendDao(context).queryUser(uin) != null);

		// The activity is built only once the local user row exists, so its first load has a
		// profile to read.
		PersonalInfoActivity activity = Robolectric.setupActivity(PersonalInfoActivity.class);
		TextView name = (TextView) activity.findViewById(R.id.name_text);
		// progress_bar_2 turning GONE is the test's signal that the profile load is over. Reading
		// the text views before that could find them still empty.
		waitFor(() -> activity.findViewById(R.id.progress_bar_2).getVisibility() == View.GONE);
		assertEquals("小牛", name.getText().toString());
		// The stored age "3" is shown with "年" appended.
		assertEquals("3年", ((TextView) activity.findViewById(R.id.age_text)).getText().toString());

		// Clicking a header row opens that field's editor. verify_button then copies both edits
		// into the text views, and nothing is sent yet.
		activity.findViewById(R.id.header_name_rl).performClick();
		((EditText) activity.findViewById(R.id.name_edit)).setText("大牛");
		activity.findViewById(R.id.header_gender_rl).performClick();
		((Spinner) activity.findViewById(R.id.gender_spinner)).setSelection(1);
		activity.findViewById(R.id.verify_button).performClick();
		assertEquals("大牛", name.getText().toString());
		assertEquals("女", ((TextView) activity.findViewById(R.id.gender_text)).getText().toString());

		// R.id.right submits the edit. The account JSON changes asynchronously, so both fields are
		// polled before the local row is read.
		activity.findViewById(R.id.right).performClick();
		waitFor(() -> "大牛".equals(user.optString("nick_name")) && user.optInt("gender") == 2);
		waitFor(() -> activity.findViewById(R.id.progress_bar_2).getVisibility() == View.GONE);
		assertEquals("大牛", new FriendDao(context).queryUser(uin).getNickName());
	}
}
