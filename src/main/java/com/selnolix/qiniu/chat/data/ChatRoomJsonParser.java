/*
 * Copies a chat room's data from a JSON object onto an existing ChatRoom: the shared contact
 * fields are filled first through ContactsJsonParser, then the room keys, so "id" sets both the
 * contact ID and the chat room ID.
 */
package com.selnolix.qiniu.chat.data;

import com.selnolix.qiniu.ChatRoom;

import org.json.JSONObject;

public class ChatRoomJsonParser extends ChatRoom {

    public static void fillFromJson(ChatRoom item, JSONObject jsonData) {
        ContactsJsonParser.fillFromJson(item,jsonData);
        item.setChatRoomID(jsonData.optLong("id"));
        item.setLevel(jsonData.optInt("level"));
        item.setIntroduce(jsonData.optString("introduce"));
        item.setAddress(jsonData.optString("address"));
        // Missing coordinates become NaN from optDouble rather than 0.
        item.setLatitude(jsonData.optDouble("latitude"));
        item.setLongitude(jsonData.optDouble("longitude"));
        
        item.setRoomStatus(jsonData.optInt("room_status"));
        item.setType(jsonData.optInt("type"));
        item.setCreateUin(jsonData.optLong("cuin"));
        item.setMembers(jsonData.optString("members"));
        
    }

}
