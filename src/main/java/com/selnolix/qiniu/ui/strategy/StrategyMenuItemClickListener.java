/*
 * Handles the swipe menu's delete item: removes the row's strategy from the in-memory list and the
 * local database, then asks the back end to sync.
 */
package com.selnolix.qiniu.ui.strategy;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selnolix.qiniu.bean.StrategyItem;
import com.selnolix.qiniu.db.strategy.StrategyItemDao;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.RequestManager;

/**
 * 删除: takes the strategy out of the user's system, here and on the back end.
 */
class StrategyMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
	private final MyStrategySystemActivity activity;

	StrategyMenuItemClickListener(MyStrategySystemActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// position indexes activity.mData. The removed entry's id then drives the database delete,
		// and the view is notified after both are gone.
		StrategyItem item = (StrategyItem) activity.mData.remove(position);
		StrategyItemDao dao = new StrategyItemDao(activity);
		dao.delete(item.getId());
		dao.close();
		activity.adapter.notifyDataSetChanged();
		// Same sync request as when a strategy is added, sent with a null callback.
		SyncRequest request = new SyncRequest(activity, 512).addType(25);
		request.build();
		RequestManager.getInstance(activity).send(request, null);
		// Returning false lets SwipeMenuListView close the open menu after the click.
		return false;
	}
}
