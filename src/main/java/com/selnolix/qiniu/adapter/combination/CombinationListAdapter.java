/*
 * Binds a list of CombinationInfo records to rows that show name, bold gain text, follower count,
 * admin name and head image, plus a follow control and topic tags. getView reuses rows through a
 * view holder kept in each row's tag and rebinds every part on each call. Tapping the admin area
 * opens DetailActivity for that admin's uin. Tapping follow opens EntryPopActivity when no uin is
 * stored; otherwise followCombination records the follow and sends a sync request, and the item is
 * changed in place before the list refreshes. Topic items with no name are filled in from StockDao
 * before the tags are shown.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.db.stock.StockDao;
import com.selnolix.qiniu.db.personal.CombinationFollowDao;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.model.topic.TopicItem;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.ui.discovery.DetailActivity;
import com.selnolix.qiniu.ui.login.EntryPopActivity;
import com.selnolix.qiniu.view.HeadImageView;
import com.selnolix.qiniu.view.TopicTag.CombinationTopicTagLayout;

import java.util.ArrayList;
import java.util.List;

public class CombinationListAdapter  extends BaseAdapter {

	/**
	 * Held by reference as passed in, so the follow handler's changes to items appear on the next
	 * refresh.
	 */
	private ArrayList<CombinationInfo> combinations;
	private LayoutInflater inflater;
	private Context context;
	private Drawable addFollowIcon;
	private Drawable followedIcon;
	/**
	 * Used by getView to fill in topic items whose name is empty.
	 */
	private StockDao stockDao;

	public CombinationListAdapter(Context context, ArrayList<CombinationInfo> data) {
		this.context = context;
		this.combinations = data;
		this.inflater = LayoutInflater.from(context);
		this.addFollowIcon = this.context.getResources().getDrawable(R.drawable.combination_add_follow);
		this.followedIcon = this.context.getResources().getDrawable(R.drawable.combination_followed);
		// A Drawable's bounds start empty, so each icon is given a 32 by 32 pixel area here.
		this.addFollowIcon.setBounds(0, 0, 32, 32);
		this.followedIcon.setBounds(0, 0, 32, 32);
		this.stockDao = new StockDao(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return combinations == null ? 0 : combinations.size();
	}

	@Override
	public Object getItem(int i) {
		// A null list or an index outside 0..size-1 gives null instead of throwing.
		return (combinations != null && i >= 0 && i < combinations.size())? combinations.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so ids do not follow an item when the list changes.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CombinationViewHolder viewHolder;
		// A new row is inflated and its child views are cached in a holder set as its tag; a
		// recycled row reads the holder back and skips the lookups.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_combination, null);
			viewHolder = new CombinationViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_combination_name);
			viewHolder.gainView = (TextView) convertView.findViewById(R.id.tv_combination_gain);
			viewHolder.followNumView = (TextView) convertView.findViewById(R.id.tv_follow_num);
			viewHolder.adminView = (TextView) convertView.findViewById(R.id.tv_combination_admin);
			viewHolder.followButton = (TextView) convertView.findViewById(R.id.btn_follow);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.followLayout = convertView.findViewById(R.id.layout_btn);
			viewHolder.headImageView = (HeadImageView) convertView.findViewById(R.id.head_img);
			viewHolder.userLayout = convertView.findViewById(R.id.user_layout);
			viewHolder.topicTagLayout = (CombinationTopicTagLayout) convertView.findViewById(R.id.topic_tag_layout);
		} else {
			viewHolder = (CombinationViewHolder) convertView.getTag();
		}
		
		// Final so the click listeners below can capture it.
		final CombinationInfo info = (CombinationInfo)getItem(position);
		viewHolder.nameView.setText(info.getName());
		// The gain text is wrapped in bold tags and parsed into a styled span; for example
		// "+12.5%" is shown bold.
		viewHolder.gainView.setText(Html.fromHtml("<b>" + info.getGainText() + "</b>"));
		// The color comes from the numeric gain, not from the text.
		int color = UserUtil.getGainColor(context, info.getGain());
		viewHolder.gainView.setTextColor(color);
		viewHolder.followNumView.setText(info.getFollowNumText());
		viewHolder.adminView.setText(info.getAdminName());
		viewHolder.headImageView.setImageByKey(info.getHeadImageKey());
		
		// Set again on every bind so a recycled row opens the admin of its current item.
		viewHolder.userLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent= new Intent(context, DetailActivity.class);
				// The admin uin is passed as a String extra under "intent_uin_data".
				intent.putExtra("intent_uin_data", String.valueOf(info.getAdminUin()));
				context.startActivity(intent);
			}
		});
		
		// Both branches set icon, text color, label and clickability, so a recycled row never
		// keeps the follow state of the item it showed before.
		if(info.isFollowed()){
			viewHolder.iconView.setImageResource(R.drawable.combination_followed);
			viewHolder.followButton.setTextColor(context.getResources().getColor(R.color.tv_combination_gray));
			viewHolder.followButton.setText(R.string.combination_followed);
			viewHolder.followLayout.setClickable(false);
		} else {
			viewHolder.iconView.setImageResource(R.drawable.combination_add_follow);
			viewHolder.followButton.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.followButton.setText(R.string.combination_follow);
			viewHolder.followLayout.setClickable(true);
			// The item rides in the view's tag and is read back in onClick, so the handler acts on
			// the item bound at click time.
			viewHolder.followLayout.setTag(info);
			viewHolder.followLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CombinationInfo clickItem = (CombinationInfo) view.getTag();
					String uin = UserUtil.getUin(context);
					// With no stored uin the tap opens EntryPopActivity and nothing is followed.
					if(TextUtils.isEmpty(uin)){
						Intent intent = new Intent(context, EntryPopActivity.class);
						context.startActivity(intent);
					} else {
						// The follow is stored and synced first, then the item is marked followed
						// and its count raised, e.g. 9 becomes 10; notifyDataSetChanged rebinds
						// the row into the followed state.
						followCombination(clickItem.getId());
						ToastUtil.show(context, R.string.combination_followed);
						clickItem.setFollowed(true);
						clickItem.setFollowNum(clickItem.getFollowNum() + 1);
						notifyDataSetChanged();
					}
				}
			});
		}

		List<TopicItem> items = info.getTopicItems();
		// A null topic list gives a length of 0.
		int lenItems = items == null ? 0 : items.size();
		if(items != null && lenItems > 0) {
			//名称为空时，先去查数据库补全股票信息
			for(int i = 0; i < lenItems; i++) {
				TopicItem item = items.get(i);
				// Only nameless items are looked up, by topic id through StockDao; copyFrom writes
				// the result into the item in place, so the list itself keeps the filled data.
				if(TextUtils.isEmpty(item.getName())) {
					TopicItem dbItem = stockDao.findByCode(item.getTopicId());
					item.copyFrom(dbItem);
				}
			}
			// Tags are shown only when there is at least one item; otherwise the layout is removed
			// with GONE.
			viewHolder.topicTagLayout.setVisibility(View.VISIBLE);
			viewHolder.topicTagLayout.setTags(items);
		} else {
			viewHolder.topicTagLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 增加组合关注
	 * @param ckey
	 */
	private void followCombination(long ckey) {
		// A new DAO is made per call, and the follow for this key is written locally before the
		// sync request is sent.
		CombinationFollowDao followDao = new CombinationFollowDao(context);
		followDao.updateFollow(ckey, true);
		//发送同步关注的动作
		SyncRequest syncRequest = new SyncRequest(context, 2048);
		// The request type is added and the request built before it is handed to RequestManager,
		// with null as the second argument.
		syncRequest.addType(17);
		syncRequest.build();
		RequestManager.getInstance(context).send(syncRequest, null);
	}
	
	/**
	 * Caches the child views of one row so getView can rebind without repeated findViewById calls.
	 */
	class CombinationViewHolder {
		TextView nameView; //组合名称
		TextView gainView; //总收益
		TextView followNumView; //关注数
		TextView adminView; // 管理员
		TextView followButton;
		ImageView iconView;
		HeadImageView headImageView;
		View followLayout;
		View userLayout;
		CombinationTopicTagLayout topicTagLayout;
	}
}
