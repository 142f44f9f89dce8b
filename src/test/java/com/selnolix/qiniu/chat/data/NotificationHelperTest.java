/*
 * Checks how NotificationHelper treats an incoming chat message depending on whether the app looks
 * to be in the foreground. The test controls this by replacing the running-process list that
 * Robolectric's ActivityManager shadow reports. In the foreground a private message is expected to
 * vibrate and post nothing. In the background a group message (msg_type 3) posts nothing, and a
 * private message posts one notification titled from push_title, with push_content as its text.
 */
package com.selnolix.qiniu.chat.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Notifications of new messages: a private message is notified only while the app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reports one process named after the package, with foreground or background importance, for
	 * the helper's check to find.
	 */
	private void setForeground(boolean foreground) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
	}

	/**
	 * Builds an incoming (direct 1) text message from user 10002; msgType 1 is the private message
	 * the test refers to.
	 */
	private static ChatMessage message(int msgType, String data) throws Exception {
		return ChatMessage.fromJson(new JSONObject().put("msg_type", msgType).put("type_id", 10002).put("data_type", 1)
				.put("direct", 1).put("sender", 10002).put("push_title", "李清照").put("push_content", data).put("data", data));
	}

	@Test
	public void onlyAPrivateMessageInTheBackgroundIsNotified() throws Exception {
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationHelper helper = NotificationHelper.getInstance(context);

		setForeground(true);
		helper.showMessage(message(1, "在吗"));
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(true, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		setForeground(false);
		helper.showMessage(message(3, "讨论组的消息"));
		assertEquals(0, shadowOf(notifications).size());
		helper.showMessage(message(1, "收盘了"));
		// The notification is expected under id 20150909, and nothing is expected under 20150910.
		Notification notification = shadowOf(notifications).getNotification(20150909);
		assertEquals("李清照", shadowOf(notification).getContentTitle().toString());
		assertEquals("收盘了", shadowOf(notification).getContentText().toString());
		assertNull(shadowOf(notifications).getNotification(20150910));
	}
}
