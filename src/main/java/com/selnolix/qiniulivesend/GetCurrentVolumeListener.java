/*
 * Callback that reports the current volume as a double.
 */
package com.selnolix.qiniulivesend;

public interface GetCurrentVolumeListener {
    /**
     * 获得当前音量
     */
    public void currentVolume(double volume);
}
