/*
 * Drives KeepLiveService under Robolectric. Starting it schedules a repeating alarm, and each
 * firing of that alarm's PendingIntent binds the logged-in user's IM session on the server. A
 * session dropped on the server is bound again by the next beat. Destroying the service unbinds
 * the session and cancels the alarm.
 */
package com.selnolix.qiniu.service;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.selnolix.qiniu.testing.LiveBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job: the background connection. KeepLiveService's heartbeat keeps the IM session, binding it again once
 * lost, and its end ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepLiveServiceTest {
	@Rule
	public LiveBackend backend = new LiveBackend();

	@Test
	public void eachHeartbeatKeepsTheSessionUntilTheServiceStops() throws Exception {
		int me = backend.logIn("13800000001");
		ServiceController<KeepLiveService> service = Robolectric.buildService(KeepLiveService.class).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm heartbeat = shadowOf(alarms).getNextScheduledAlarm();
		// The heartbeat repeats every 300000 ms, that is five minutes.
		assertEquals(300000L, heartbeat.interval);

		// Sending the PendingIntent by hand takes the place of the alarm firing.
		heartbeat.operation.send();
		waitFor(() -> backend.server.im.boundCount(me) == 1);
		backend.server.im.drop(me);
		waitFor(() -> backend.server.im.boundCount(me) == 0);
		// A beat after the drop binds again, so the count returns to 1, not 2.
		heartbeat.operation.send();
		waitFor(() -> backend.server.im.boundCount(me) == 1);

		service.destroy();
		waitFor(() -> backend.server.im.boundCount(me) == 0);
		// Destroying the service also cancels the alarm, leaving nothing scheduled.
		assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
	}
}
