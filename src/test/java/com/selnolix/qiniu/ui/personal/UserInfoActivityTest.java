/*
 * Exercises UserInfoActivity's nickname and signature editing for a logged-in user whose seeded
 * nickname is synced to the phone before each test. Edits are made in place and sent only when
 * onBack runs, so each test compares the backend's account JSON afterwards. A valid edit replaces
 * the stored value. An empty, already taken or banned nickname leaves the seeded value and shows a
 * toast. The space check acts while typing, on the EditText itself.
 */
package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.dao.FriendDao;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * My profile: the fields edited in place are saved on the stand-in when the screen is left; the nickname's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The account JSON the backend serves. Reading it after a save shows what reached the server.
	 */
	private JSONObject user;

	@Before
	public void logInWithProfile() throws Exception {
		String uin = String.valueOf(backend.logIn("13800000001"));
		// The nickname is seeded before the sync, so the local row synced next carries it and the
		// screen opens showing it.
		user = backend.server.accounts.user(Integer.parseInt(uin)).put("nick_name", "小牛");
		// The Me tab syncs the user's profile to the phone (sync set 1).
		RequestManager.getInstance(context).send(new SyncRequest(context, 1), null);
		FriendDao users = new FriendDao(context);
		// Each test builds its screen only after this row exists locally.
		waitFor(() -> users.queryUser(uin) != null);
	}

	/** Edits the nickname in place, then leaves the screen as Back does. */
	private UserInfoActivity saveNickname(String nickname) {
		UserInfoActivity activity = Robolectric.setupActivity(UserInfoActivity.class);
		activity.findViewById(R.id.ly_nick_content).performClick();
		((EditText) activity.findViewById(R.id.et_nick_content)).setText(nickname);
		activity.onBack(null);
		return activity;
	}

	@Test
	public void editedProfileIsSaved() throws Exception {
		UserInfoActivity activity = Robolectric.setupActivity(UserInfoActivity.class);
		assertEquals("小牛", ((TextView) activity.findViewById(R.id.nick_content)).getText().toString());
		activity.findViewById(R.id.ly_nick_content).performClick();
		((EditText) activity.findViewById(R.id.et_nick_content)).setText("价值投资者");
		activity.findViewById(R.id.ly_sign_content).performClick();
		((EditText) activity.findViewById(R.id.et_sign_content)).setText("只买看得懂的公司");
		activity.onBack(null);

		// isFinishing is polled before the account is read, giving the save time to reach it.
		waitFor(activity::isFinishing);
		assertEquals("价值投资者", user.getString("nick_name"));
		assertEquals("只买看得懂的公司", user.getString("signature"));
	}

	@Test
	public void spacesAreTakenOutOfTheNickname() {
		UserInfoActivity activity = Robolectric.setupActivity(UserInfoActivity.class);
		activity.findViewById(R.id.ly_nick_content).performClick();
		EditText edit = (EditText) activity.findViewById(R.id.et_nick_content);
		// The space is stripped as the text is set: "价值 投资" becomes "价值投资", and a toast gives the
		// reason.
		edit.setText("价值 投资");
		assertEquals("价值投资", edit.getText().toString());
		assertEquals("名字中不可包含空格", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyNicknameIsNotSaved() throws Exception {
		// The empty nickname is refused without any polling. The screen is already finishing when
		// saveNickname returns, the toast is shown, and the account keeps "小牛".
		assertTrue(saveNickname("").isFinishing());
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("小牛", user.getString("nick_name"));
	}

	@Test
	public void nicknameOfAnotherUserIsRefused() throws Exception {
		// A second account is registered holding the nickname this user then tries, so the name is
		// already taken.
		backend.server.accounts.register("13800000002", "secret").put("nick_name", "股神");
		waitFor(saveNickname("股神")::isFinishing);
		assertEquals("昵称已被使用", ShadowToast.getTextOfLatestToast());
		assertEquals("小牛", user.getString("nick_name"));
		// A freshly opened screen still shows the old nickname, so the refused value was not kept
		// locally either.
		assertEquals("小牛", ((TextView) Robolectric.setupActivity(UserInfoActivity.class).findViewById(R.id.nick_content)).getText().toString());
	}

	@Test
	public void nicknameWithABannedWordIsRefused() throws Exception {
		// Same flow with a nickname the backend refuses for its words. Only the toast differs, and
		// the account keeps its value.
		waitFor(saveNickname("官方客服")::isFinishing);
		assertEquals("昵称含有敏感词", ShadowToast.getTextOfLatestToast());
		assertEquals("小牛", user.getString("nick_name"));
	}
}
