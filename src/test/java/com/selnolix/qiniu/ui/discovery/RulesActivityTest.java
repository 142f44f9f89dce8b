/*
 * Checks that RulesActivity's tabs load their rule pages into the web view from ErrorUtil.baseUrl,
 * starting on the tab named by the cur_tab extra, and that the loaded page is really served.
 */
package com.selnolix.qiniu.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.testing.Backend;
import com.selnolix.qiniu.util.ErrorUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The rules screen: each tab loads its page from the stand-in's address.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Reads the last URL handed to the web view's shadow; the page itself is not rendered.
	 */
	static String loaded(RulesActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.content_detail_view)).getLastLoadedUrl();
	}

	@Test
	public void tabsLoadTheirRulesPages() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RulesActivity.class).putExtra("cur_tab", 1);
		RulesActivity activity = Robolectric.buildActivity(RulesActivity.class, intent).setup().get();
		assertEquals(ErrorUtil.baseUrl + "/QiNiuApp/html/simulate.html", loaded(activity));

		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Idling the main looper lets the tab switch create its fragment and load its page before
		// the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		String url = loaded(activity);
		assertEquals(ErrorUtil.baseUrl + "/ExampleApp/html/qiubai.html", url);

		// A real HTTP request to the loaded URL checks that the server answers 200 with a page
		// containing the rules heading.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("求败规则"));
		}
	}
}
