/*
 * Plain holder pairing one member's numeric uin with a name, used as the element type of
 * GroupInfo's member list.
 */
package com.selnolix.qiniu.chat.data;

public class GroupMember {

    private long uin;
    private String name;

    public long getUin() {
        return uin;
    }

    public void setUin(long userUin) {
        this.uin = userUin;
    }

    public String getName() {
        return name;
    }

    public void setName(String userName) {
        this.name = userName;
    }
}
