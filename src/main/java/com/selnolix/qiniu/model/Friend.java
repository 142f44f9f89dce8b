package com.selnolix.qiniu.model;

/**
 * 新股友: a friend request, as a row of the new friends' list: {"id":1 (the request's),"friend":"10001"
 * (the asking user),"name":"..","sex":"..","source":".." (how he found the user),"attach":".." (his
 * text),"status":".." (as in UserInfo2)}.
 */
public class Friend extends UserInfo2 {

	private long id;
	private String name;
	private String source;
	private String attach;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return how he found the user
	 */
	public String getDescription() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the text he asked with
	 */
	public String getVerifyMessage() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	/**
	 * @return when he asked: the requests are numbered as they come
	 */
	public long getTime() {
		return id;
	}
}
