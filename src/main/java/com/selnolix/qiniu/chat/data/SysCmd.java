/*
 * Base type for parsed system commands: it stores the numeric command type, and subclasses
 * override parseContent to read their own fields.
 */
package com.selnolix.qiniu.chat.data;

import org.json.JSONObject;

public class SysCmd {

    private int cmdType;

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    /**
     * Reads nothing here; SysCmdParser calls it after setting the command type.
     */
    public void parseContent(JSONObject jsonContent) {
    }

}
