/*
 * Fills a Contacts object's fields from one JSON contact record, mapping server key names such as
 * "remark" and "nick_name" to the matching setters.
 */
package com.selnolix.qiniu.chat.data;

import com.selnolix.qiniu.Contacts;

import java.io.Serializable;

import org.json.JSONObject;

public class ContactsJsonParser extends Contacts implements Serializable {

    /**
     * Every field listed is overwritten: absent keys yield 0 for numbers and an empty string for
     * text, so a partial JSON object clears values already on item rather than keeping them.
     * ChatRoomJsonParser calls this before applying its room fields.
     */
    public static void fillFromJson(Contacts item, JSONObject jsonData) {
        item.setContactsID(jsonData.optLong("id"));
        item.setContactsType(jsonData.optInt("contact_flg"));
        item.setDSeq(jsonData.optLong("dseq"));
        item.setSSeq(jsonData.optLong("sseq"));

        item.setStatus(jsonData.optInt("status"));
        item.setCreateTime(jsonData.optLong("ctime"));
        item.setUpdateTime(jsonData.optLong("utime"));
        // The server's "remark" values are stored in the alias fields.
        item.setAlias(jsonData.optString("remark"));
        item.setAliasAllPin(jsonData.optString("remark_quan_pin"));
        item.setAliasJianPin(jsonData.optString("remark_head_py"));

        item.setThumb(jsonData.optLong("thumb"));
        item.setOriginal(jsonData.optLong("original"));
        item.setOriginalMD5(jsonData.optString("original_md5"));

        item.setNick(jsonData.optString("nick_name"));
        item.setNickJianPin(jsonData.optString("nick_head_py"));
        item.setNickPinyin(jsonData.optString("nick_quan_pin"));
        item.setSignature(jsonData.optString("signature"));
    }
}
