/*
 * Holds a group's name together with its member list as a plain value object with no parsing or
 * validation.
 */
package com.selnolix.qiniu.chat.data;

import java.util.List;

public class GroupInfo {

    private String groupName;
    /**
     * setMembers keeps the caller's list reference, so later changes to that list show through
     * getMembers; it is null until set.
     */
    private List<GroupMember> members;

    public GroupInfo() {
        super();
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

}
