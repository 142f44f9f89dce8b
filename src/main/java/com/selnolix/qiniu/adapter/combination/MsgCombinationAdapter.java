/*
 * Binds CombinationInfo records to compact rows with name, colored gain text, follower count and
 * an add control. A followed item shows the added marker; an unfollowed one shows an add button
 * that carries the item in its tag. A tap on that button stores the follow through
 * CombinationFollowDao, sends a sync request, marks the item followed with one more follower and
 * refreshes the list, so the row redraws with the marker. No sign-in check is made before
 * following.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.personal.CombinationFollowDao;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.ArrayList;

public class MsgCombinationAdapter extends BaseAdapter {

	/**
	 * Held by reference as passed in; the click handler changes its items in place.
	 */
	private ArrayList<CombinationInfo> combinations;
	private Context context;
	private LayoutInflater inflater;
	
	public MsgCombinationAdapter(Context context, ArrayList<CombinationInfo> data) {
		this.combinations = data;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return combinations == null ? 0 : combinations.size();
	}

	@Override
	public Object getItem(int i) {
		// Only null is checked; the index must lie within the list.
		return combinations != null? combinations.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgCombinationViewHolder viewHolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_msg_combination_item, null);
			viewHolder = new MsgCombinationViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_combination_name);
			viewHolder.gainView = (TextView) convertView.findViewById(R.id.tv_combination_gain);
			viewHolder.followNumView = (TextView) convertView.findViewById(R.id.tv_follow_num);
			viewHolder.addButton = convertView.findViewById(R.id.tv_combination_add);
			viewHolder.addedView = convertView.findViewById(R.id.tv_combination_added);
		} else {
			viewHolder = (MsgCombinationViewHolder) convertView.getTag();
		}
		final CombinationInfo info = (CombinationInfo)getItem(position);
		// A null item skips binding altogether.
		if(info != null) {
			viewHolder.nameView.setText(info.getName());
			// The gain color is picked from the numeric gain, then the gain text is set.
			int color = UserUtil.getGainColor(context, info.getGain());
			viewHolder.gainView.setTextColor(color);
			viewHolder.gainView.setText(info.getGainText());
			viewHolder.followNumView.setText(info.getFollowNumText());
			
			// Both branches set the visibility of the button and the marker, so a recycled row
			// shows the state of its current item.
			if(info.isFollowed()) {
				viewHolder.addButton.setVisibility(View.GONE);
				viewHolder.addedView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.addButton.setVisibility(View.VISIBLE);
				viewHolder.addedView.setVisibility(View.GONE);
				// The tag carries the item so onClick acts on the item bound at click time, even
				// after the row is recycled.
				viewHolder.addButton.setTag(info);
				viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						CombinationInfo clickItem = (CombinationInfo) view.getTag();
						// The follow is stored and synced first; then the item is marked followed
						// and its count raised, e.g. 4 becomes 5, and notifyDataSetChanged redraws
						// the row with the marker.
						followCombination(clickItem.getId());
						ToastUtil.show(context, R.string.combination_followed);
						clickItem.setFollowed(true);
						clickItem.setFollowNum(clickItem.getFollowNum() + 1);
						notifyDataSetChanged();
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * 增加组合关注
	 * @param ckey
	 */
	private void followCombination(long ckey) {
		// A new DAO is made per call, and the follow for this key is written locally before the
		// sync request is built.
		CombinationFollowDao followDao = new CombinationFollowDao(context);
		followDao.updateFollow(ckey, true);
		
		//发送同步关注的动作
		SyncRequest syncRequest = new SyncRequest(context, 2048);
		// The type is added and the request built before RequestManager sends it, with null as the
		// second argument.
		syncRequest.addType(17);
		syncRequest.build();
		RequestManager.getInstance(context).send(syncRequest, null);
	}
	
	/**
	 * Caches one row's child views; addButton and addedView swap visibility with the follow state.
	 */
	class MsgCombinationViewHolder {
		TextView nameView; //组合名称
		TextView gainView; //总收益
		TextView followNumView; //关注数
		View addButton;
		View addedView;
	}
	
}
