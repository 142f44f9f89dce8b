package com.selnolix.qiniu.model.topic;

import com.selnolix.qiniu.model.StockInfo;

import java.util.List;

/**
 * 题材: a topic a stock belongs to, with the stocks grouped under it. Sorted by stock count, most first.
 */
public class TopicItem implements Comparable<TopicItem>, java.io.Serializable {
	private static final int[] COLORS = {0xffe8541e, 0xff3f8fe5, 0xfff5a623, 0xff4caf50, 0xff9c5fd6, 0xff1fb5ad,
			0xffe5407f, 0xff8d6e63};

	private String topicId;
	private String name;
	private List<StockInfo> stocks;

	public TopicItem(String topicId, String name) {
		this.topicId = topicId;
		this.name = name;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getName() {
		return name;
	}

	public List<StockInfo> getStocks() {
		return stocks;
	}

	public void setStocks(List<StockInfo> stocks) {
		this.stocks = stocks;
	}

	/** The topic's colour in charts and tags, fixed by its id. */
	public int getColor() {
		return COLORS[Math.abs(topicId.hashCode()) % COLORS.length];
	}

	public void copyFrom(TopicItem other) {
		if (other != null) {
			topicId = other.topicId;
			name = other.name;
			stocks = other.stocks;
		}
	}

	@Override
	public int compareTo(TopicItem another) {
		int count = stocks == null ? 0 : stocks.size();
		int anotherCount = another.stocks == null ? 0 : another.stocks.size();
		return count != anotherCount ? anotherCount - count : name.compareTo(another.name);
	}
}
