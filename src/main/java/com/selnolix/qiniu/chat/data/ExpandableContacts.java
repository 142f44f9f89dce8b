/*
 * Turns a JSON array of group members into ExpandableContacts objects, each carrying an extra
 * expanded flag. parseList reads a smaller key set than ContactsJsonParser, taking the contact ID
 * from "uin" instead of "id" and also filling sex and role.
 */
package com.selnolix.qiniu.chat.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableContacts extends ContactsJsonParser {

    /**
     * Starts false on each parsed item; parseList does not set it.
     */
    private boolean expanded;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.expanded = isExpanded;
    }

    /**
     * Returns a new list, which is empty rather than null when membersJSON is null.
     */
    public static List<ExpandableContacts> parseList(JSONArray membersJSON) {

        List<ExpandableContacts> contactsList = new ArrayList<ExpandableContacts>();

        if (membersJSON != null) {

            try {
                int len = membersJSON.length();
                for (int i = 0; i < len; i++) {

                    ExpandableContacts item = new ExpandableContacts();
                    // getJSONObject throws when an element is not an object; the catch below then
                    // ends the loop, so the list keeps only the members parsed before that
                    // element. For an array of an object, the number 5 and another object, one
                    // member is returned.
                    JSONObject perMemberJSON = membersJSON.getJSONObject(i);

                    item.setContactsID(perMemberJSON.optLong("uin"));
                    item.setNick(perMemberJSON.optString("nick_name"));
                    item.setSex(perMemberJSON.optInt("sex"));
                    item.setRole(perMemberJSON.optInt("role"));
                    item.setThumb(perMemberJSON.optLong("thumb"));
                    item.setOriginal(perMemberJSON.optLong("original"));
                    item.setOriginalMD5(perMemberJSON.optString("original_md5"));
                    item.setStatus(perMemberJSON.optInt("status"));
                    item.setSignature(perMemberJSON.optString("signature"));

                    contactsList.add(item);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contactsList;

    }

}
