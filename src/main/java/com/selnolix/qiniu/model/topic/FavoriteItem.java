package com.selnolix.qiniu.model.topic;

/**
 * 收藏的题材: a topic id with its sort code (the higher, the nearer the top) and, once loaded, its quote.
 */
public class FavoriteItem implements Comparable<FavoriteItem> {
	private final String topicId;
	private int sortCode;
	private TopicInfo topicInfo;

	public FavoriteItem(String topicId, int sortCode) {
		this.topicId = topicId;
		this.sortCode = sortCode;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setSortCode(int sortCode) {
		this.sortCode = sortCode;
	}

	public TopicInfo getTopicInfo() {
		return topicInfo;
	}

	public void setTopicInfo(TopicInfo topicInfo) {
		this.topicInfo = topicInfo;
	}

	@Override
	public int compareTo(FavoriteItem another) {
		return another.sortCode - sortCode;
	}
}
