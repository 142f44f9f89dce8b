/*
 * Callback for live-stream state changes; LIVE_EXCEPTION is the only state defined here.
 */
package com.selnolix.qiniulivesend;

public interface GetCurrentLiveStateListener {
    /**
     * 直播异常
     */
    public final static int LIVE_EXCEPTION = 1;

    /**
     * 当前状态切换
     */
    public void currentState(int state);
}
