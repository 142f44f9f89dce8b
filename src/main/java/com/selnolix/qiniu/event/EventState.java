/*
 * A mutable holder of an int state, which starts at 1, and a payload object, which is null until
 * set.
 */
package com.selnolix.qiniu.event;

public class EventState {

    private Object payload = null;

    private int state = 1;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
