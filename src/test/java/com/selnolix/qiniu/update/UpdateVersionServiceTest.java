/*
 * Starts UpdateVersionService with a download URL under the test back end's base URL and version
 * 1.1. It then checks the next activity started, which must be an ACTION_VIEW with the APK MIME
 * type. The intent's file must be named qiniu.apk and hold exactly the text "qiniu 1.1" served for
 * that address. Last, the service must have killed its own process after handing the file over.
 */
package com.selnolix.qiniu.update;

import static com.selnolix.qiniu.testing.Backend.nextStarted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.util.ErrorUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Job: the update download. The new version's file is fetched from its address and handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionServiceTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void theNewVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		Intent start = new Intent().putExtra("downloadUrl", ErrorUtil.baseUrl + "/download/qiniu.apk").putExtra("version", "1.1");
		// create() followed by startCommand(flags 0, startId 1) drives the service through the
		// same lifecycle the system would.
		Robolectric.buildService(UpdateVersionService.class, start).create().startCommand(0, 1);

		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent carries the file as a URI. Its path is the downloaded file on disk,
		// so reading it back checks the stored bytes and not only the name.
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		assertEquals("qiniu.apk", apk.getName());
		assertEquals("qiniu 1.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		assertEquals(true, ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
