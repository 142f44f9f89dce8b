/*
 * Walks through the account screens against the in-process server. The guest's Me tab opens
 * EntryActivity, whose register button leads to RegisterActivity. The activities are built
 * separately, so the registration's result is passed back to EntryActivity by hand, after which
 * MainActivity shows the new account. Settings logs out, and a new EntryActivity then tries a
 * wrong password, an unknown phone and the right one. The other tests cover the QQ button, which
 * ends with nobody logged in, and the length checks on phone and password.
 */
package com.selnolix.qiniu.ui;

import static com.selnolix.qiniu.testing.Backend.nextStarted;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.ui.login.RegisterActivity;
import com.selnolix.qiniu.ui.personal.SettingActivity;
import com.selnolix.qiniu.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: register, log in and log out from the Me tab; the third-party log-in, whose platforms cannot be reached here.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	/** The Me tab of a main screen opened by the intent. */
	private static View meTab(Intent intent) throws InterruptedException {
		// Builds a MainActivity for the intent, selects its third tab and waits for the fragment
		// tagged 我, then returns that fragment's view.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The tab's fragment is added by a pending transaction, so it appears only once the looper
		// runs.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("我") != null);
		Fragment me = main.getSupportFragmentManager().findFragmentByTag("我");
		return me.getView();
	}

	/** Waits for the screen started next, which must be of the type. */
	private static Intent started(Class<?> type) throws InterruptedException {
		// nextStarted takes the intent off the queue, so successive calls check the screens in the
		// order they were started.
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Fills in phone and password and taps log in. The outcome comes later, as a toast or as a
	 * started screen.
	 */
	private static void logIn(EntryActivity entry, String phone, String password) {
		((EditText) entry.findViewById(R.id.et_username)).setText(phone);
		((EditText) entry.findViewById(R.id.et_passswd)).setText(password);
		entry.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void registersLogsOutAndLogsIn() throws Exception {
		// No uin is stored yet, so the Me tab shows the guest entry view.
		View guest = meTab(new Intent());
		guest.findViewById(R.id.entryView).performClick();
		// The entry screen is built from the intent that the tap started.
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, started(EntryActivity.class)).setup().get();

		// Register: the new account is logged in and the Me tab shows it.
		entry.findViewById(R.id.btn_reg).performClick();
		Intent register = started(RegisterActivity.class);
		RegisterActivity registration = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
		((EditText) registration.findViewById(R.id.et_username)).setText("13800000005");
		((EditText) registration.findViewById(R.id.et_passswd)).setText("123456");
		registration.findViewById(R.id.btn_reg).performClick();
		// The registration screen finishes itself once the server answers.
		waitFor(registration::isFinishing);
		// Hands the registration's result code back to the entry screen, which then has a stored
		// uin and starts MainActivity.
		shadowOf(entry).receiveResult(register, shadowOf(registration).getResultCode(), null);
		// This is the uin the registration stored, kept to compare with the later log-in.
		String uin = UserUtil.getUin(entry);
		View me = meTab(started(MainActivity.class));
		waitFor(() -> "13800000005".equals(((TextView) me.findViewById(R.id.tv_name)).getText().toString()));
		// The ID row reads ID, two spaces, then the uin.
		assertEquals("ID  " + uin, ((TextView) me.findViewById(R.id.tv_id)).getText().toString());

		// Log out from the settings.
		me.findViewById(R.id.ly_set).performClick();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup().get();
		settings.findViewById(R.id.btn_logout).performClick();
		// Logging out leaves the stored uin as an empty string.
		assertEquals("", UserUtil.getUin(settings));
		// A new main screen's Me tab shows the guest entry view again.
		assertTrue(meTab(started(MainActivity.class)).findViewById(R.id.entryView) != null);

		// Log in: a wrong password, an unknown phone, then the right password.
		EntryActivity again = Robolectric.setupActivity(EntryActivity.class);
		logIn(again, "13800000005", "654321");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(again, "13800000006", "123456");
		waitFor(() -> "用户未注册，请注册后登录".equals(ShadowToast.getTextOfLatestToast()));
		// Neither failed log-in started a screen.
		assertNull(shadowOf(again).peekNextStartedActivity());
		logIn(again, "13800000005", "123456");
		View back = meTab(started(MainActivity.class));
		// Logging in again restores the same uin that the registration got.
		assertEquals(uin, UserUtil.getUin(again));
		waitFor(() -> "13800000005".equals(((TextView) back.findViewById(R.id.tv_name)).getText().toString()));
	}

	@Test
	public void thirdPartyLogInFindsNoPlatform() throws Exception {
		EntryActivity entry = Robolectric.setupActivity(EntryActivity.class);
		// Tapping QQ retitles the screen. The platform cannot be reached, so its error arrives
		// through the main looper.
		entry.findViewById(R.id.layout_qq_login).performClick();
		assertEquals("QQ登录", ((TextView) entry.findViewById(R.id.title)).getText().toString());
		// Runs the posted error callback before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		// The SDK's error ends the wait: the screen stays, log-in works again, and nobody is logged in.
		assertEquals(View.GONE, entry.findViewById(R.id.pb_loading).getVisibility());
		assertTrue(entry.findViewById(R.id.btn_login).isEnabled());
		assertNull(shadowOf(entry).peekNextStartedActivity());
		assertEquals("", UserUtil.getUin(entry));
	}

	@Test
	public void logInNeedsAnElevenDigitPhoneAndASixToSixteenCharacterPassword() throws Exception {
		// The account exists, so each rejection below comes from the input checks, not from the
		// server.
		backend.server.accounts.register("13800000005", "123456");
		EntryActivity entry = Robolectric.setupActivity(EntryActivity.class);
		// Ten digits: the toast is already there without any wait, so the check runs before any
		// request.
		logIn(entry, "1380000000", "123456");
		assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
		logIn(entry, "13800000005", "12345");
		assertEquals("密码为6-16位", ShadowToast.getTextOfLatestToast());
		// Seventeen characters is one above the limit, just as five was one below.
		logIn(entry, "13800000005", "12345678901234567");
		assertEquals("密码为6-16位", ShadowToast.getTextOfLatestToast());
		// None of the rejected inputs showed the loading spinner.
		assertEquals(View.GONE, entry.findViewById(R.id.pb_loading).getVisibility());
	}
}
