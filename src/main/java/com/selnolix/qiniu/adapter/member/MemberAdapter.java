/*
 * Lists AnchorInfo members with avatar, nickname, ID and signature, and for members of type 2
 * shows a live icon and, depending on the adapter mode and the member's live state, a button that
 * opens LiveStudentActivity. Each getView reuses a tagged MemberViewHolder through the
 * currentHolder field, which is overwritten on every call. Clicks go through LiveClickListener,
 * which rechecks the member's state before building a LiveInfo and starting the activity.
 */
package com.selnolix.qiniu.adapter.member;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.anchor.AnchorInfo;
import com.selnolix.qiniu.ui.live.LiveStudentActivity;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.List;

public class MemberAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AnchorInfo> members;
	private Context context;
	/**
	 * Passed in by the caller; getView acts on values 1 and 2, and the value is also handed to
	 * LiveInfo.setAnchorInfo when a live session is opened.
	 */
	private int mode;
	private static class ViewTypes {
		public static int viewTypeCount() {
			return 1;
		}
	}

	public MemberAdapter(Context context, int mode, List<AnchorInfo> mData) {
		members = mData;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return this.members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ViewTypes.viewTypeCount();
	}

	/**
	 * Holds only the holder of the row being bound; it is reset at the start of each getView, so
	 * it carries nothing between rows.
	 */
	private MemberViewHolder currentHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_member_detail, null);
			currentHolder = new MemberViewHolder();
			currentHolder.liveIconView = ((ImageView) convertView.findViewById(R.id.tv_anchor_icon));
			currentHolder.liveButton = convertView.findViewById(R.id.ly_live);
			currentHolder.headImageView = ((HeadImageView) convertView.findViewById(R.id.userImage));
			currentHolder.nameText = ((TextView) convertView.findViewById(R.id.tv_name));
			currentHolder.idText = ((TextView) convertView.findViewById(R.id.tv_id));
			currentHolder.signatureText = ((TextView) convertView.findViewById(R.id.tv_signature));
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (MemberViewHolder) convertView.getTag();
		}

		AnchorInfo memberItem = (AnchorInfo) getItem(position);
		if (memberItem != null) {
			if(memberItem.getType() == 2){//是否 是主播
				currentHolder.liveIconView.setVisibility(View.VISIBLE);
				// Inside the type-2 branch the live button is shown with a listener only in mode 2
				// with live state 3; mode 1, or live state 1, hides it.
				if (mode == 2) {
					if(memberItem.getLiveState() == 3){
						currentHolder.liveButton.setVisibility(View.VISIBLE);
						currentHolder.liveButton.setOnClickListener(new LiveClickListener(memberItem, mode));
					}else if(memberItem.getLiveState() == 1){
						currentHolder.liveButton.setVisibility(View.GONE);
					}
				} else if (mode == 1) {
					currentHolder.liveButton.setVisibility(View.GONE);
				}
			}else {
				currentHolder.liveIconView.setVisibility(View.GONE);
				currentHolder.liveButton.setVisibility(View.GONE);
			}
			
			// The avatar key is turned into a string with String.valueOf before it is handed to
			// HeadImageView.
			currentHolder.headImageView.setImageByKey(String.valueOf(memberItem.getAvatarKey()));//头像
			currentHolder.nameText.setText(memberItem.getNickname()); //名字
			currentHolder.idText.setText("ID " + memberItem.getUid());
			currentHolder.signatureText.setText(memberItem.getSignature());//签名
		}

		return convertView;
	}

	class MemberViewHolder {
		HeadImageView headImageView; // 头像
		ImageView liveIconView;
		TextView nameText;
		TextView idText;
		TextView signatureText;
		View liveButton; // live
	}

	private class LiveClickListener implements View.OnClickListener {
		private AnchorInfo member;
		private int mode;

		public LiveClickListener(AnchorInfo memberItem, int mode) {
			member = memberItem;
			this.mode = mode;
		}

		@Override
		public void onClick(View view) {
			// Starts an activity only when the clicked view is ly_live and the member still has
			// live state 3 and type 2. The LiveInfo travels under the intent_flag_is_live extra,
			// and FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing LiveStudentActivity
			// in the task instead of stacking another one.
			LiveInfo mLiveInfo = new LiveInfo();//直播信息 实体
			Class<?> tobeStartClass = null;
			if (member != null) {
				switch (view.getId()) {
				case R.id.ly_live:
					if (member.getLiveState()==3&&member.getType() == 2) { // 是主播
						mLiveInfo.setAnchorInfo(member, mode);
						tobeStartClass = LiveStudentActivity.class;
					}
					break;
				default:
					break;
				}
			}

			if (tobeStartClass != null) {
				Intent intent = new Intent(context, tobeStartClass);
				intent.putExtra("intent_flag_is_live", mLiveInfo);
				if (tobeStartClass == LiveStudentActivity.class) {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				context.startActivity(intent);
			}
		}

	}
}
