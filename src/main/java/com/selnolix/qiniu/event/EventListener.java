/*
 * A callback that receives an EventState carrying a state code and a payload.
 */
package com.selnolix.qiniu.event;

public interface EventListener {
    void onEvent(EventState eventState);
}
