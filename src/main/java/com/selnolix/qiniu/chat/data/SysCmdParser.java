/*
 * Parses a system command JSON string into the matching SysCmd subclass, choosing it by the
 * "sys_cmd" value and then letting it read its own fields.
 */
package com.selnolix.qiniu.chat.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SysCmdParser {

    public static SysCmd parse(String jsonStr) {

        JSONObject jsonContent = null;
        int cmdType = 0;
        try {
            jsonContent = new JSONObject(jsonStr);
            // On invalid JSON or a missing or non-integer "sys_cmd", the exception is printed and
            // cmdType stays 0, which matches no case, so null is returned.
            cmdType = jsonContent.getInt("sys_cmd");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SysCmd item = null;

        switch (cmdType) {
        // Only this command type is recognised; every other value returns null.
        case 100102: // online count command
            item = new OnlineCountCmd();
            break;

        default:
            break;
        }

        if (null != item && jsonContent != null) {
            item.setCmdType(cmdType);
            item.parseContent(jsonContent);
        }

        return item;
    }

}
