/*
 * Checks how StartUpActivity chooses its next screen, and what MainActivity does on start, against
 * the in-process server. The first run goes splash, guide, main. The main screen's start syncs
 * strategy groups, binds IM and stores the server's newer version in UserPrefs, and the next
 * splash reads that value to show UpdateDialog. startWith presets the stored version values to
 * test the cases where no dialog shows. A forced update, set when the installed version is below
 * what the server still serves, hides the controls that would dismiss the dialog.
 */
package com.selnolix.qiniu.ui;

import static com.selnolix.qiniu.testing.Backend.nextStarted;
import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.strategy.StrategyGroupDao;
import com.selnolix.qiniu.testing.LiveBackend;
import com.selnolix.qiniu.util.UserPrefs;
import com.selnolix.qiniu.view.UpdateDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: starting the app. The splash, the guide on the first run, the main screen with its tabs, guide mask,
 * sync, IM connection and update check; at the next start the announced version's update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	/**
	 * Each test has its own Application, so the stored preferences start empty in each.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstRunGoesThroughTheGuideToTheMainScreen() throws Exception {
		int uin = backend.logIn("13800000001");
		StartUpActivity splash = Robolectric.setupActivity(StartUpActivity.class);
		// The splash starts nothing at once; its next screen comes only after the looper runs.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		Intent guideIntent = nextStarted();
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		// The splash finishes itself when it hands over to the guide.
		assertTrue(splash.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		View go = guide.findViewById(R.id.btn_go);
		// The go button is hidden at first; clicking the fourth child of llayout reveals it.
		assertEquals(View.GONE, go.getVisibility());
		((android.view.ViewGroup) guide.findViewById(R.id.llayout)).getChildAt(3).performClick();
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();
		Intent mainIntent = nextStarted();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// Three tabs, with the third labelled 我.
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals("我", ((TextView) tabs.getTabWidget().getChildAt(2).findViewById(R.id.textview)).getText().toString());
		// The Live tab's fragment is present at once, without waiting.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("直播") instanceof LiveListFragment);
		// The guide mask: three taps take it away.
		View mask = main.findViewById(R.id.layout_mask);
		// The guide mask shows on the first run and stays until the third tap.
		assertEquals(View.VISIBLE, mask.getVisibility());
		mask.performClick();
		mask.performClick();
		mask.performClick();
		assertEquals(View.GONE, mask.getVisibility());
		tabs.setCurrentTab(1);
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("发现") instanceof DiscoveryFragment);
		tabs.setCurrentTab(2);
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("我") instanceof UserInfoFragment);

		// Synced, connected, and told of the stand-in's newer version.
		waitFor(() -> new StrategyGroupDao(main).queryAll().getCount() > 0);
		// MainActivity bound the IM session by itself.
		waitFor(() -> backend.server.im.boundCount(uin) == 1);
		UserPrefs prefs = new UserPrefs(main);
		// The server announces version 1.1, which is stored as the new version.
		waitFor(() -> "1.1".equals(prefs.getNewVersion()));

		// The next start: the update dialog, which may be put off, then the main screen.
		Robolectric.setupActivity(StartUpActivity.class);
		// With 1.1 stored and not ignored, the next splash shows the dialog before going on.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
		assertEquals("发现新版本1.1", ((TextView) dialog.findViewById(R.id.umeng_update_version)).getText().toString());
		// Cancel puts the update off: the dialog closes and the splash goes on to the main screen.
		dialog.findViewById(R.id.umeng_update_id_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aForcedUpdateCannotBeDismissed() throws Exception {
		// Installed below the oldest version the stand-in still serves.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		// The main screen's update check, run with version 0.9 installed, sets the forced flag.
		Robolectric.setupActivity(MainActivity.class);
		UserPrefs prefs = new UserPrefs(app);
		waitFor(prefs::isForceUpdate);

		StartUpActivity splash = Robolectric.setupActivity(StartUpActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
		// Both the cancel control and the check control are hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.umeng_update_id_cancel).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.umeng_update_id_check).getVisibility());
		// Pressing back does not close the dialog.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// The ok control starts a view intent for the download path and finishes the splash.
		dialog.findViewById(R.id.umeng_update_id_ok).performClick();
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("/download/qiniu.apk", download.getData().getPath());
		assertTrue(splash.isFinishing());
	}

	/** The splash with these stored update facts: the screen it goes on to, or null while an update dialog shows. */
	private Intent startWith(String lastCheck, String newVersion, String ignored) throws Exception {
		// Clearing the first-launch mark skips the guide, so a start without a dialog goes
		// straight to MainActivity.
		UserPrefs prefs = new UserPrefs(app);
		prefs.clearFirstLaunch();
		prefs.setLastCheckVersion(lastCheck);
		prefs.setNewVersion(newVersion);
		prefs.setIgnoreVersion(ignored);
		Robolectric.setupActivity(StartUpActivity.class);
		// While a dialog shows, the splash is waiting and has started nothing to take.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			return null;
		}
		return nextStarted();
	}

	@Test
	public void theGuideShowsOnTheFirstRunOnly() throws Exception {
		// The first start uses up the first-run mark, so the second start skips the guide.
		Robolectric.setupActivity(StartUpActivity.class);
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		Robolectric.setupActivity(StartUpActivity.class);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void noUpdateDialogForAnIgnoredVersion() throws Exception {
		// 1.1 is newer than the installed version but ignored, so no dialog shows.
		assertEquals(MainActivity.class.getName(), startWith("1.0", "1.1", "1.1").getComponent().getClassName());
	}

	@Test
	public void noUpdateDialogForTheInstalledVersionWhichIsForgotten() throws Exception {
		// The stored new version equals the installed 1.0, so no dialog shows and the stored
		// version is cleared to empty.
		assertEquals(MainActivity.class.getName(), startWith("1.0", "1.0", "").getComponent().getClassName());
		assertEquals("", new UserPrefs(app).getNewVersion());
	}

	@Test
	public void noUpdateDialogFromTheCheckOfAnotherInstalledVersion() throws Exception {
		// A check made under 0.9 does not apply to the installed version, so its 1.1 is not
		// offered; the same values stored from a 1.0 check do show the dialog.
		assertEquals(MainActivity.class.getName(), startWith("0.9", "1.1", "").getComponent().getClassName());
		assertNull(startWith("1.0", "1.1", ""));
	}
}
