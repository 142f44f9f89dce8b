/*
 * Turns the three heartbeat broadcast actions into calls on the shared KeepLiveManager: START is
 * only logged, HEARTBEAT calls start() and STOP calls stop().
 */
package com.selnolix.qiniu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selnolix.qiniu.manager.keeplive.KeepLiveManager;

/**
 * 接收心跳的开始、心跳和停止广播
 */
public class KeepLiveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action may be null; comparing from the literal side keeps each check from throwing,
        // and then no branch matches.
        String action = intent.getAction();
        Log.d("KeepLiveReceiver", "action" + action);
        if ("com.qiniu.heart.intent.START".equals(action)) {
            Log.d("KeepLiveReceiver", "Start heart");
        } else if ("com.qiniu.heart.intent.HEARTBEAT".equals(action)) {
            Log.d("KeepLiveReceiver", "Heartbeat");
            // Every HEARTBEAT broadcast, including each one fired by the repeating alarm, calls
            // start() again.
            KeepLiveManager.getInstance(context).start();

        } else if ("com.qiniu.heart.intent.STOP".equals(action)) {
            Log.d("KeepLiveReceiver", "Stop heart");
            KeepLiveManager.getInstance(context).stop();
        }
    }

}
