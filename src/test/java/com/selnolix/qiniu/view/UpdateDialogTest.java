/*
 * Shows an UpdateDialog for version 1.1 on a plain Robolectric activity with forced update off.
 * With force off, the cancel button must be visible. Ticking the check box must store 1.1 as the
 * ignored version in UserPrefs at once, without any button press.
 */
package com.selnolix.qiniu.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The update dialog: a version that is not forced can be ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/**
	 * Sets the version text and the force flag before show(), so the dialog opens in its final
	 * state.
	 */
	private UpdateDialog show(boolean force) {
		UpdateDialog dialog = new UpdateDialog(activity);
		dialog.setUpdateInfo("1.1", "修复已知问题");
		dialog.setForceUpdate(force);
		dialog.show();
		return dialog;
	}

	@Test
	public void versionCanBeIgnored() {
		UpdateDialog dialog = show(false);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.umeng_update_id_cancel).getVisibility());
		((CheckBox) dialog.findViewById(R.id.umeng_update_id_check)).setChecked(true);
		assertEquals("1.1", new UserPrefs(activity).getIgnoreVersion());
	}
}
