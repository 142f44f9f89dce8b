package com.selnolix.qiniu;

import java.io.Serializable;

/**
 * 联系人: a contact of the IM, a member of a room or an anchor. chat.data.ContactsJsonParser fills it
 * from the back end's JSON: {"id":10001,"contact_flg":1,"dseq":0,"sseq":0,"status":0,"ctime":0,
 * "utime":0,"remark":"..","remark_quan_pin":"..","remark_head_py":"..","thumb":0,"original":123,
 * "original_md5":"..","nick_name":"..","nick_head_py":"..","nick_quan_pin":"..","signature":".."}
 * (members and anchors have "uin" for "id", and "sex" and "role").
 */
public class Contacts implements Serializable {

	private static final long serialVersionUID = 1L;

	private long contactsID;
	private int contactsType;
	private long dSeq;
	private long sSeq;
	private int status;
	private long createTime;
	private long updateTime;
	private String alias;
	private String aliasAllPin;
	private String aliasJianPin;
	private long thumb;
	private long original;
	private String originalMD5;
	private String nick;
	private String nickJianPin;
	private String nickPinyin;
	private String signature;
	private int sex;
	private int role;

	/**
	 * @return the contact's uin
	 */
	public long getContactsID() {
		return contactsID;
	}

	public void setContactsID(long contactsID) {
		this.contactsID = contactsID;
	}

	public void setContactsType(int contactsType) {
		this.contactsType = contactsType;
	}

	public void setDSeq(long dSeq) {
		this.dSeq = dSeq;
	}

	public void setSSeq(long sSeq) {
		this.sSeq = sSeq;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @return the name the user gave the contact
	 */
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAliasAllPin(String aliasAllPin) {
		this.aliasAllPin = aliasAllPin;
	}

	public void setAliasJianPin(String aliasJianPin) {
		this.aliasJianPin = aliasJianPin;
	}

	public void setThumb(long thumb) {
		this.thumb = thumb;
	}

	/**
	 * @return the avatar's image id
	 */
	public long getOriginal() {
		return original;
	}

	public void setOriginal(long original) {
		this.original = original;
	}

	public void setOriginalMD5(String originalMD5) {
		this.originalMD5 = originalMD5;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setNickJianPin(String nickJianPin) {
		this.nickJianPin = nickJianPin;
	}

	public void setNickPinyin(String nickPinyin) {
		this.nickPinyin = nickPinyin;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
