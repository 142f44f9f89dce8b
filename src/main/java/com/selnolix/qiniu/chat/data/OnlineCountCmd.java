/*
 * Carries the online count from a system command, adding one integer read on top of the base
 * SysCmd parsing.
 */
package com.selnolix.qiniu.chat.data;

import org.json.JSONObject;

public class OnlineCountCmd extends SysCmd {

    private int onlineCount;

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    @Override
    public void parseContent(JSONObject jsonContent) {
        super.parseContent(jsonContent);
        // A missing "onlines_cnt" key yields 0.
        setOnlineCount(jsonContent.optInt("onlines_cnt"));
    }

}
