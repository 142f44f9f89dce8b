package com.selnolix.qiniu;

/**
 * 讨论组: a chat room, a contact of the IM with its members. chat.data.ChatRoomJsonParser fills it from
 * the back end's JSON: the contact's (its "id" the room's, "nick_name" its name) with "level",
 * "introduce","address","latitude","longitude","room_status","type","cuin" (its creator) and "members"
 * (the members' uins, each followed by a comma).
 */
public class ChatRoom extends Contacts {

	private static final long serialVersionUID = 1L;

	private long chatRoomID;
	private int level;
	private String introduce;
	private String address;
	private double latitude;
	private double longitude;
	private int roomStatus;
	private int type;
	private long createUin;
	private String members;

	public long getChatRoomID() {
		return chatRoomID;
	}

	public void setChatRoomID(long chatRoomID) {
		this.chatRoomID = chatRoomID;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRoomStatus(int roomStatus) {
		this.roomStatus = roomStatus;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCreateUin(long createUin) {
		this.createUin = createUin;
	}

	public void setMembers(String members) {
		this.members = members;
	}
}
