/*
 * Holds the summary of one chat session: type, key, subtype, title, last message text, update time
 * and unread count. Its natural ordering sorts sessions by update time, newest first, so a sorted
 * list puts the most recently updated session at the top.
 */
package com.selnolix.qiniu.chat.data;

public class SessionSummary implements Comparable {

    @Override
    public int compareTo(Object another) {
        // Casts the argument, so comparing against anything other than a SessionSummary throws
        // ClassCastException.
        return compareByUpdateTime((SessionSummary) another);
    }

    private static final String TAG = SessionSummary.class.getSimpleName();

    private int type;
    private String key = "0";
    private String subType = "0";
    private String title;
    private String message;
    private long updateTime;
    private int unreadCount;

    public int getType() {
        return type;
    }

    public void setType(int mType) {
        this.type = mType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int newNum) {
        this.unreadCount = newNum;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getKey() {
        return key;
    }

    // newest first
    public int compareByUpdateTime(SessionSummary another) {

        // Example: a updated at 200 and b at 100 gives Long.compare(100, 200) = -1, so a comes
        // first; Long.compare avoids the overflow that casting the difference of two longs to int
        // could cause.
        return Long.compare(another.updateTime, this.updateTime);
    }
}
