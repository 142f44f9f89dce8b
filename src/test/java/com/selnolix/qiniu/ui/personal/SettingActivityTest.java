/*
 * Checks which rows SettingActivity shows and where each leads, once for a logged-in user and once
 * for a guest who never logged in. Each row is clicked and the next started intent is popped from
 * the Robolectric shadow. A click that started no activity, or more than one, would pair the
 * following checks with the wrong row.
 */
package com.selnolix.qiniu.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the settings, which open the profile, binding, password, feedback and about screens; a guest has only about.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Returns the component's short class name, which is relative to the app package; hence the
	 * leading dot in the expected values. getComponent would fail with a null intent if the click
	 * started nothing.
	 */
	private static String open(SettingActivity settings, int row) {
		settings.findViewById(row).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		return intent.getComponent().getShortClassName();
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		backend.logIn("13800000001");
		// login_type "1" is written into user_info before the screen is built, so the screen can
		// read it during setup. With it, the password row carries the title checked next.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("login_type", "1").commit();
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		assertEquals("修改密码", ((TextView) settings.findViewById(R.id.ly_setting_change_password)
				.findViewById(R.id.ly_setting_item_title)).getText().toString());
		assertEquals(".ui.personal.UserInfoActivity", open(settings, R.id.ly_setting_user_info));
		assertEquals(".ui.personal.BindingActivity", open(settings, R.id.ly_bind));
		// Changing the password reuses LoginActivity, told apart by the boolean "change" extra.
		settings.findViewById(R.id.ly_setting_change_password).performClick();
		Intent change = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), change.getComponent().getClassName());
		assertTrue(change.getBooleanExtra("change", false));
		assertEquals(".ui.personal.FeedbackActivity", open(settings, R.id.ly_feedback));
		assertEquals(".ui.personal.AboutActivity", open(settings, R.id.ly_about));
		// ly_disturb stays hidden even for a logged-in user.
		assertEquals(View.GONE, settings.findViewById(R.id.ly_disturb).getVisibility());
	}

	@Test
	public void aGuestHasOnlyAbout() {
		// No logIn here, so the screen is built for a guest: every account row and the logout
		// button are GONE, and About still opens.
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		for (int row : new int[] {R.id.ly_setting_user_info, R.id.ly_bind, R.id.ly_setting_change_password, R.id.ly_feedback, R.id.btn_logout}) {
			assertEquals(View.GONE, settings.findViewById(row).getVisibility());
		}
		assertEquals(".ui.personal.AboutActivity", open(settings, R.id.ly_about));
	}
}
