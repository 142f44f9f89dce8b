/*
 * Exercises the account-binding screen in three tests. The first registers through the QQ API
 * call, binds a phone via the LoginActivity that the screen starts for a result, and then unbinds
 * QQ. The second clicks a platform and waits for the loading spinner to hide again. The third
 * checks the six-character rule of PasswordInputDialog. State moves through the Backend rule's
 * server and the user info saved in the application context, so each test logs in before it opens
 * BindingActivity.
 */
package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.text;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.net.ApiClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * Binding: a user registered with QQ binds his phone (LoginActivity) and can then unbind QQ, his last
 * credential before; a platform to bind is authorised through ShareSDK first.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingActivityTest {
	@Rule
	public Backend backend = new Backend();

	private final Context context = RuntimeEnvironment.getApplication();

	/** Registers with QQ as EntryActivity does when the QQ account is new. */
	private void registerWithQq(String openId) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("param.openid", openId);
		// The access token is derived from the open id, e.g. token-qq-openid-1.
		params.put("param.access_token", "token-" + openId);
		// A one-slot array lets the anonymous callback hand the JSON user back to this method.
		final JSONObject[] user = new JSONObject[1];
		ApiClient.getInstance(context).registerByQq(params, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				user[0] = (JSONObject) object;
				// Saving the parsed user with the type argument 3 makes it the login that
				// BindingActivity shows when set up.
				UserInfo.fromJson(user[0]).save(context, "3");
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
		// registerByQq answers asynchronously, and polling keeps the activity from opening before
		// the user is saved.
		waitFor(() -> user[0] != null);
	}

	@Test
	public void qqUserBindsPhoneThenUnbindsQq() throws Exception {
		registerWithQq("qq-openid-1");
		BindingActivity activity = Robolectric.setupActivity(BindingActivity.class);
		assertEquals("qq-openid-1", text(activity, R.id.tv_bind_status_qq));
		// While no phone is bound, the phone row shows the bind label.
		assertEquals("绑定", text(activity, R.id.tv_bind_status_phone));

		// QQ is the only credential: it cannot be unbound.
		activity.findViewById(R.id.layout_qq).performClick();
		assertEquals("这是您账号最后一个登录凭证,不支持解绑", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.layout_phone).performClick();
		// The phone row starts LoginActivity for a result, and the same intent is reused below to
		// deliver that result back.
		Intent bindPhone = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), bindPhone.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, bindPhone).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("13900000001");
		((EditText) login.findViewById(R.id.et_passswd)).setText("abc123");
		login.findViewById(R.id.btn_confirm).performClick();
		// LoginActivity finishes once the binding call returns, so its result code is only read
		// after that.
		waitFor(login::isFinishing);
		// Robolectric does not route a finished activity's result by itself; receiveResult hands
		// LoginActivity's result code to the binding screen, which then refreshes the phone row.
		shadowOf(activity).receiveResult(bindPhone, shadowOf(login).getResultCode(), null);
		assertEquals("13900000001", text(activity, R.id.tv_bind_status_phone));

		activity.findViewById(R.id.layout_qq).performClick();
		// Now that a phone is bound, QQ is no longer the last credential, so the same click opens
		// a confirm dialog instead of the toast.
		Dialog unbind = ShadowDialog.getLatestDialog();
		assertEquals("解绑定后将无法使用QQ登录,是否确认解绑？", ((TextView) unbind.findViewById(R.id.tv_dialog_content)).getText().toString());
		unbind.findViewById(R.id.tv_confirm).performClick();
		// The unbind call is asynchronous, and the QQ row falls back to the bind label when it
		// completes.
		waitFor(() -> text(activity, R.id.tv_bind_status_qq).equals("绑定"));
		// The server-side account, looked up by phone, holds an empty qq_name after the unbind.
		assertEquals("", backend.server.accounts.find("phone", "13900000001").getString("qq_name"));
	}

	@Test
	public void bindingAPlatformGoesThroughShareSdkAuthorisation() throws Exception {
		backend.logIn("13800000001");
		BindingActivity activity = Robolectric.setupActivity(BindingActivity.class);
		View loading = activity.findViewById(R.id.pb_loading);

		activity.findViewById(R.id.layout_wechat).performClick();
		// The spinner shows at once, before ShareSDK answers.
		assertEquals(View.VISIBLE, loading.getVisibility());
		// No platform can be reached here: ShareSDK answers with an error, and the screen stops waiting.
		waitFor(() -> loading.getVisibility() == View.GONE);
		// Since authorisation failed, the status stays on the bind label.
		assertEquals("绑定", text(activity, R.id.tv_bind_status_wechat));
	}

	@Test
	public void passwordDialogWantsSixCharacters() {
		// A bare Activity is enough to host the dialog.
		PasswordInputDialog dialog = new PasswordInputDialog(Robolectric.setupActivity(Activity.class));
		final boolean[] confirmed = new boolean[1];
		dialog.setListener(new PasswordInputDialog.PasswordInputListener() {
			@Override
			public void onConfirm() {
				confirmed[0] = true;
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
		((EditText) dialog.findViewById(R.id.et_passswd)).setText("12345");
		dialog.findViewById(R.id.tv_confirm).performClick();
		// Five characters make the tips view show.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_tips).getVisibility());
		((EditText) dialog.findViewById(R.id.et_passswd)).setText("123456");
		dialog.findViewById(R.id.tv_confirm).performClick();
		// Six characters, e.g. 123456, pass the check and onConfirm fires.
		assertTrue(confirmed[0]);
	}
}
