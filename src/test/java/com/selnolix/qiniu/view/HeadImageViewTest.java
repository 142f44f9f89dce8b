/*
 * Logs a user in on the test back end, then builds that user's avatar URL with
 * HeadImageView.buildUinUrl. The URL must start with the head.get8uin.do address and carry the uin
 * as param.ta. Fetching it over plain HttpURLConnection must answer 200 with a PNG body, the
 * placeholder for a user who has no avatar.
 */
package com.selnolix.qiniu.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.util.ErrorUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Avatars: the address HeadImageView builds from the server setting is served by the back end's image host.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadImageViewTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void userWithoutAvatarGetsThePlaceholderPng() throws Exception {
		int uin = backend.logIn("13800000001");
		String url = HeadImageView.buildUinUrl(uin, RuntimeEnvironment.getApplication());
		// Passing the URL as the assertion message shows the address that was built when the check
		// fails.
		assertTrue(url, url.startsWith(ErrorUtil.baseUrl + "/head.get8uin.do?") && url.contains("param.ta=" + uin));

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			// Only the first four bytes are read: 0x89 followed by "PNG" opens the PNG file
			// signature, which proves the type without decoding the image.
			byte[] signature = new byte[4];
			assertEquals(4, in.read(signature));
			assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, signature);
		}
	}
}
