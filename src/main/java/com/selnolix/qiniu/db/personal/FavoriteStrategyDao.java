package com.selnolix.qiniu.db.personal;

import android.content.Context;

import com.selnolix.qiniu.db.strategy.StrategyItemDao;

/**
 * 收藏的策略: the strategies the user keeps, which are those of his strategy system.
 */
public class FavoriteStrategyDao {
	private final Context context;

	public FavoriteStrategyDao(Context context) {
		this.context = context;
	}

	public boolean isFavorite(long strategyId) {
		StrategyItemDao dao = new StrategyItemDao(context);
		try {
			return dao.contains(strategyId);
		} finally {
			dao.close();
		}
	}
}
