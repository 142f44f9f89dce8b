/*
 * Drives the about screen under Robolectric. It reads the installed version label, then clicks the
 * check row and waits for the update dialog that the Backend rule's server answers with. Finally
 * it confirms the dialog and inspects the download intent that the screen starts.
 */
package com.selnolix.qiniu.ui.personal;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.view.UpdateDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: about shows the installed version and checks for an update, which the stand-in announces.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void showsTheVersionAndFindsTheUpdate() throws Exception {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_local_version)).getText().toString());

		about.findViewById(R.id.layout_check).performClick();
		// The check runs asynchronously, so the test polls until the latest dialog is an
		// UpdateDialog and is showing; asserting at once would find no dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本1.1", ((TextView) dialog.findViewById(R.id.umeng_update_version)).getText().toString());
		// The about screen shows the found version in its own label too, with a trailing slash.
		assertEquals("1.1/", ((TextView) about.findViewById(R.id.tv_update_version)).getText().toString());

		dialog.findViewById(R.id.umeng_update_id_ok).performClick();
		Intent download = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// A matching port ties the download link to the Backend rule's server.
		assertEquals(backend.server.port(), download.getData().getPort());
	}
}
