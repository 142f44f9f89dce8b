package com.selnolix.qiniu.db.stock;

import android.content.Context;

import com.selnolix.qiniu.db.dao.FavoriteStore;
import com.selnolix.qiniu.model.topic.TopicItem;

/**
 * 股票库查询: a stock of the stock base FavoriteStore keeps, as a tag.
 */
public class StockDao {
	private final FavoriteStore store;

	public StockDao(Context context) {
		store = new FavoriteStore(context);
	}

	/**
	 * @return the stock's code and name, null for a stock not stored
	 */
	public TopicItem findByCode(String code) {
		String name = store.getStockName(code);
		return name == null ? null : new TopicItem(code, name);
	}
}
