/*
 * Owns the login session and the two timers that keep it alive. A Handler on a dedicated
 * HandlerThread reruns the heartbeat every two minutes on Wi-Fi or three minutes otherwise. An
 * AlarmManager wake-up alarm broadcasts a keep-alive intent to a dynamically registered receiver.
 * startHandlerThread must run before login, scheduleHeartbeat or stopHeartbeat, because handler
 * stays null until then; logout stops both timers and closes the session.
 */
package com.selnolix.qiniu.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.selnolix.qiniu.core.connection.ImConnection;
import com.selnolix.qiniu.core.session.KeepAliveReceiver;
import com.selnolix.qiniu.core.session.LoginSession;
import com.selnolix.qiniu.util.NetworkUtils;
import com.selnolix.qiniu.util.Logger2;

/**
 * Session
 */
public class SessionManager {
    private static SessionManager instance = new SessionManager();
    private Context context = null;
    private LoginSession connection = null;
    private PendingIntent keepAliveIntent = null;
    private KeepAliveReceiver keepAliveReceiver = null;
    private Handler handler = null;

    public static synchronized SessionManager getInstance() {
        if (instance.context == null) {
            instance.context = ImClient.getInstance().getAppContext();
        }
        return instance;
    }

    /**
     * Each call creates a fresh LoginSession, starts it, then arms both timers.
     */
    public void login() {
        connection = new LoginSession();

        connection.start();

        scheduleNextAlarm();
        scheduleHeartbeat();
    }

    public void logout() {
        Logger2.debug("Session", "Session logout");
        stopHeartbeat();

        // The session reference is kept after closing, so getConnection still asks it for its
        // connection.
        if (connection != null) {
            connection.close();
        }
    }

    public ImConnection getConnection() {
        if (connection != null) {
            return connection.getConnection();
        }
        return null;
    }

    /***
     * 定时启动连接
     */
    private HandlerThread handlerThread = new HandlerThread("HeartBeat Thread");

    /**
     * The thread is started only on the first call, and each call sets handler to a new Handler on
     * that thread's looper.
     */
    synchronized SessionManager startHandlerThread() {
        if (context == null)
            context = ImClient.getInstance().getAppContext();
        if (handlerThread.isAlive() == false)
            handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        return this;
    }

    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the heartbeat thread and reschedules itself at the end. A keepConnect
            // failure is caught so that it does not break the chain.
            if (connection != null && connection.getConnection() != null) {
                try {
                    Logger2.debug("SessionManager", "send heartbeat");
                    connection.getConnection().keepConnect();
                } catch (Exception e) {
                    Logger2.error("SessionManager", e.toString());
                }
            } else {
                Logger2.debug("SessionManager", "....no connection to server");
                // With no connection but a working network the chain keeps going, so a connection
                // made later is used on the next tick.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    // 网络断开时不再定时发送心跳
                    return;
                }
            }
            scheduleHeartbeat();
        }
    };

    public void scheduleHeartbeat() {
        // Clearing any pending run first keeps at most one heartbeat queued, even when this is
        // called from several places.
        handler.removeCallbacks(heartbeatTask);
        if (NetworkUtils.isWifiConnected(context)) {
            // 2 * 60 * 1000 = 120000 ms on Wi-Fi; otherwise 180000 ms.
            handler.postDelayed(heartbeatTask, 2 * 60 * 1000L);
        } else {
            handler.postDelayed(heartbeatTask, 3 * 60 * 1000L);
        }
    }

    private int alarmCount = 0;

    /**
     * Each call arms one single-shot alarm, and nothing in this class arms the next one. The
     * PendingIntent is created once and reused. The receiver is registered once and is registered
     * again only after stopHeartbeat drops it.
     */
    public void scheduleNextAlarm() {
        try {
            Logger2.debug("SessionManager", "scheduleNextAlarm():" + alarmCount++);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (keepAliveIntent == null) {
                Intent intent = new Intent("com.selnolix.qiniu.intent_keep_live");
                keepAliveIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            }
            if (keepAliveReceiver == null) {
                keepAliveReceiver = new KeepAliveReceiver();
                IntentFilter intentFilter = new IntentFilter("com.selnolix.qiniu.intent_keep_live");
                context.registerReceiver(keepAliveReceiver, intentFilter);
            }
            long timePan = 0;
            if (NetworkUtils.isWifiConnected(context)) {
                timePan = System.currentTimeMillis() + 2 * 60 * 1000L;
            } else {
                timePan = System.currentTimeMillis() + 3 * 60 * 1000L;
            }

            // From API 19, set may be deferred and batched by the system, so setExact is used to
            // keep the wake-up on time.
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timePan, keepAliveIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, timePan, keepAliveIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver is dropped after unregistering so that scheduleNextAlarm() registers it again;
     * keepAliveIntent is kept and reused. A second call's not-registered error is ignored.
     */
    void stopHeartbeat() {
        Logger2.debug("Session", "stop heart beat timer");
        handler.removeCallbacks(heartbeatTask);

        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancels the alarm matching keepAliveIntent, so a pending keep-alive broadcast no
            // longer fires.
            am.cancel(keepAliveIntent);
            context.unregisterReceiver(keepAliveReceiver);
            keepAliveReceiver = null;
        } catch (Exception ex) {
            if (!ex.getMessage().contains("Receiver not registered"))
                ex.printStackTrace();
        }
    }
}
