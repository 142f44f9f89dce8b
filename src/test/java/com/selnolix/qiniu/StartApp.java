package com.selnolix.qiniu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command, {@code mvn -q test -Dtest=StartApp -Dqiniu.server=localhost:8080}: starts the app
 * under Robolectric as Android starts it, from the manifest's launcher activity, against the running stand-in;
 * follows each screen it opens and prints the screen it lands on. The build's own test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("server " + System.getProperty("qiniu.server", "localhost:8080"));
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null && intent.getComponent() != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("opened " + type.getSimpleName());
			intent = null;
			// A screen may go on by itself, after a delay or an answer of the stand-in.
			for (int i = 0; i < 30 && intent == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
		if (intent != null) {
			System.out.println("left for " + intent.getAction() + " " + intent.getData());
		}
		System.out.println("landed on " + screen.getClass().getSimpleName()
				+ (screen.isFinishing() ? " (finishing)" : ""));
	}
}
