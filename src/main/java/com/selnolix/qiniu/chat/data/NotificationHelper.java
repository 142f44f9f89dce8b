/*
 * Shows a system notification and a short vibration for incoming chat messages. showMessage posts
 * a notification only while the app is in the background, built from the message's push title and
 * content unless an optional NotificationProvider supplies text, title, summary or intent.
 * Background notifications reuse one fixed ID, so each new one replaces the previous. Vibration is
 * limited to once per second and skipped in silent ringer mode.
 */
package com.selnolix.qiniu.chat.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.UserUtil;

public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    public interface NotificationProvider {
        public String getNotifyText(ChatMessage message);

        public String getSummaryBody(ChatMessage message, int foregroundCount);

        public String getContentTitle(ChatMessage message);

        public int getNotifyId(ChatMessage message);

        public Intent getIntent(ChatMessage message);
    }

    private static NotificationHelper instance = null;

    private NotificationManager notificationManager = null;

    private NotificationHelper(Context context) {
        init(context);
    }

    protected String packageName;
    private Context context;
    protected NotificationProvider provider;

    /**
     * Not synchronized; the Context passed on the first call is kept in the static instance and
     * later arguments are ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * Looks up the package name and the notification, audio and vibrator services once, so later
     * calls reuse them.
     */
    private NotificationHelper init(Context context) {

        this.context = context;
        packageName = this.context.getApplicationInfo().packageName;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        
        return this;
    }

    /**
     * Removes the background notification, which showNotification posts under this same ID; the
     * same number is the request code of its PendingIntent.
     */
    void cancelNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(20150909);
        }
    }

    /**
     * Counts notifications posted while in the background and is handed to the provider's
     * getSummaryBody; nothing in this class resets it.
     */
    private int foregroundCount = 0;

    private AudioManager audioManager;
    private Vibrator vibrator;

    private Ringtone ringtone = null;

    /**
     * Synchronized, so two messages cannot build and post notifications at the same time.
     * Vibration is attempted for every message, foreground or not, subject to the checks in
     * vibrate.
     */
    public synchronized void showMessage(ChatMessage message) {
        if (!UserUtil.isForeground(context)) {
            Logger2.info(TAG, "app is running in backgroud");
            showNotification(message, false);
        }
        vibrate(message);
    }

    /**
     * Only msgType 1 produces a notification; any other type does nothing. Provider values replace
     * the defaults only when non-null, except the intent, which the provider's result replaces
     * unconditionally.
     */
    protected void showNotification(ChatMessage message, boolean isForeground) {

        try {
            int msgType = message.getMsgType();
            switch (msgType) {
            case 1:
                String notifyText = message.getPushTitle() + ": " + message.getPushContent();
                String contentTitle = message.getPushTitle();

                if (provider != null) {
                    String customNotifyText = provider.getNotifyText(message);
                    String customContentTitle = provider.getContentTitle(message);

                    if (customNotifyText != null) {
                        notifyText = customNotifyText;
                    }

                    if (customContentTitle != null) {
                        contentTitle = customContentTitle;
                    }

                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(
                        context.getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(true);
                Intent msgIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                if (provider != null) {
                    msgIntent = provider.getIntent(message);
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 20150909, msgIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                String summaryBody = message.getPushContent();

                if (provider != null) {

                    String customSummaryBody = provider.getSummaryBody(message, foregroundCount);
                    if (customSummaryBody != null) {
                        summaryBody = customSummaryBody;
                    }
                    provider.getNotifyId(message);
                }

                // The count rises after getSummaryBody has read it, so the first background
                // message is summarised with 0.
                if (!isForeground) {
                    foregroundCount++;
                }

                mBuilder.setContentTitle(contentTitle);
                mBuilder.setTicker(notifyText);
                mBuilder.setContentText(summaryBody);
                mBuilder.setContentIntent(pendingIntent);
                Notification notification = mBuilder.build();

                // In the foreground the notification is posted and cancelled at once under a
                // separate ID, so no entry remains.
                if (isForeground) {

                    notificationManager.notify(20150910, notification);
                    notificationManager.cancel(20150910);
                } else {
                    // In the background the old entry is cancelled first and the new one posted
                    // under the shared ID.
                    cancelNotification();
                    notificationManager.notify(20150909, notification);
                }

            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private long lastVibrateTime;

    /**
     * Limits by wall clock: with calls at 0 ms, 600 ms and 1200 ms, the second returns early and
     * the third vibrates. lastVibrateTime is stamped before the silent check, so a call in silent
     * mode still starts a one-second window.
     */
    public void vibrate(ChatMessage message) {

        if (System.currentTimeMillis() - lastVibrateTime < 1000) {
            return;
        }

        try {
            lastVibrateTime = System.currentTimeMillis();
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                Logger2.debug(TAG, "in salient mode now");
                return;
            }

            // Starts at once, vibrates 180 ms, pauses 80 ms, vibrates 120 ms; a repeat index of -1
            // plays the pattern once.
            long[] pattern = new long[] { 0, 180, 80, 120 };
            vibrator.vibrate(pattern, -1);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
