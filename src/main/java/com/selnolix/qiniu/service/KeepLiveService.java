/*
 * Keeps a repeating heartbeat going. onCreate builds one broadcast PendingIntent for the HEARTBEAT
 * action. Each onStartCommand registers a connectivity receiver and re-arms an alarm that fires
 * that intent. onDestroy broadcasts STOP and cancels the alarm. Binding returns a KeepLiveBinder
 * made over this service, and KeepLiveReceiver handles the HEARTBEAT and STOP broadcasts.
 */
package com.selnolix.qiniu.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.selnolix.qiniu.util.AccountUtils;
import com.selnolix.qiniu.util.Logger2;

/**
 * 心跳连接的网络服务吧
 */
public class KeepLiveService extends Service {

    private ServiceBinder binder = new KeepLiveBinder(this);
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("KeepLiveService", "onBind =====");
        return binder;
    }

    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug("KeepLiveService", "onCreate() ...");
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent("com.qiniu.heart.intent.HEARTBEAT");
        // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on every call, so
        // the cancel calls in onStartCommand and onDestroy match the alarm that setRepeating
        // registered.
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        Logger2.debug("KeepLiveService", "onDestroy() ...");
        // STOP is broadcast before the alarm is cancelled, so KeepLiveReceiver stops
        // KeepLiveManager even if one last heartbeat is still queued.
        Intent clientIntent = new Intent("com.qiniu.heart.intent.STOP");
        sendBroadcast(clientIntent);
        alarmManager.cancel(pendingIntent);

        // The connectivity receiver is unregistered only when a running check on this service's
        // own class name succeeds.
        if (AccountUtils.isServiceRunning(this, KeepLiveService.class.getName())) {
            unregisterReceiver(connectivityReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug("KeepLiveService", "onStartCommand() ...");
        IntentFilter cfilter = new IntentFilter();
        cfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, cfilter);

        // Cancelling first restarts the schedule on each start. With elapsedRealtime at 10000 ms
        // the alarm fires at 10500, 310500, 610500 and so on. ELAPSED_REALTIME does not wake a
        // sleeping device.
        alarmManager.cancel(pendingIntent);
        // first heartbeat after 500 ms, then every 5 minutes
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + 500L, 300000L, pendingIntent);
        return super.onStartCommand(intent, flags, startId);
    }
}
