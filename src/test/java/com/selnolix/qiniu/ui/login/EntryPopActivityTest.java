/*
 * Tests registration from the guest log-in pop-up. The pop-up starts the register screen for a
 * result. A five-character password is refused with a toast, and six characters succeed. The
 * register screen then finishes with result 4 and stores the new uin, and passing that result back
 * to the pop-up closes it.
 */
package com.selnolix.qiniu.ui.login;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The log-in pop-up that screens open for a guest: he registers from it and is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPopActivityTest {
	/**
	 * Each test gets a new backend rule, because JUnit makes a new instance of this class per
	 * test.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * The application context is where UserUtil keeps the logged-in uin.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void guestRegistersFromThePopUp() throws Exception {
		EntryPopActivity pop = Robolectric.setupActivity(EntryPopActivity.class);
		pop.findViewById(R.id.btn_reg).performClick();
		// The pop-up starts registration for a result, so the intent is read from the for-result
		// queue.
		Intent register = shadowOf(pop).getNextStartedActivityForResult().intent;
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
		((EditText) activity.findViewById(R.id.et_username)).setText("13800000009");
		((EditText) activity.findViewById(R.id.et_passswd)).setText("12345");
		activity.findViewById(R.id.btn_reg).performClick();
		// The short password is refused on the spot with a toast, before any account is made.
		assertEquals("密码为6-16位", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.et_passswd)).setText("123456");
		activity.findViewById(R.id.btn_reg).performClick();
		// The register screen finishes only after the backend answers.
		waitFor(activity::isFinishing);
		assertEquals(4, shadowOf(activity).getResultCode());
		// The uin the backend gave the phone number must be the one stored locally.
		String uin = backend.server.accounts.find("phone", "13800000009").getString("uin");
		assertEquals(uin, UserUtil.getUin(context));

		// Returning result 4 to the pop-up makes it close itself.
		shadowOf(pop).receiveResult(register, 4, null);
		assertTrue(pop.isFinishing());
	}
}
