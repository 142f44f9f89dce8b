package com.selnolix.qiniu.model;

/**
 * 股友圈动态: a post of the friends zone, with its author, text, images and time.
 */
public class FriendsZoneItem {

	public long id;

	private String userName;
	private String avatar;
	private String content;
	private String[] imageUrls;
	private long time;

	public String getName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @param avatar the author's avatar image id
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String[] getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(String[] imageUrls) {
		this.imageUrls = imageUrls;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
