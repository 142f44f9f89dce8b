/*
 * Lets the user pick members for a new discussion group from an expandable list of member groups,
 * then hands their ids to the naming screen. The selected-id set is shared with
 * ChatRoomMemberAdapter, and the adapter's change listener makes this screen reread the set's size
 * into the subtitle. The next-step button joins the set into a comma string, passes it as the
 * "intent_flag_members" extra and waits for a result. A result code of 1 from the naming screen is
 * passed back to this screen's caller, and this screen closes.
 */
package com.selnolix.qiniu.ui.im.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.chat.ChatRoomMemberAdapter;
import com.selnolix.qiniu.chat.data.GroupInfo;
import com.selnolix.qiniu.chat.data.GroupMember;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 创建群讨论组， 选择成员
 */
public class ChatRoomCreateActivity extends Activity {

	private ExpandableListView groupListView;
	private List<GroupInfo> groups;
	private ChatRoomMemberAdapter adapter;

	private ProgressBar loadingBar;
	private TextView subtitleView;
	private View nextStepButton;

	/**
	 * Uin values of the chosen members. The same set object goes to the adapter, so both sides
	 * share one selection, and a repeated id is stored once.
	 */
	private Set<Long> selectedMemberIds;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_list_chat_room_member_add);
		initViews();
		initData();
	}

	private void initViews() {
		PullToRefreshExpandableListView refreshView = (PullToRefreshExpandableListView) findViewById(R.id.content_list);
		// Pull-to-refresh is switched off, so the wrapper is used only for its inner
		// ExpandableListView.
		refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		groupListView = refreshView.getRefreshableView();
		groupListView.setGroupIndicator(null);

		loadingBar = (ProgressBar) findViewById(R.id.content_loading);
		subtitleView = (TextView) findViewById(R.id.subTitle);
		nextStepButton = findViewById(R.id.next_step);
	}

	private void initData() {
		selectedMemberIds = new HashSet<Long>();
		// Shows a count of 0 before any member is picked.
		updateSelectedCount(selectedMemberIds.size());

		nextStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String members = getSelectedMembers();
				// An empty set gives an empty string, which stops here with a toast instead of
				// opening the next screen.
				if (TextUtils.isEmpty(members)) {
					ToastUtil.show(ChatRoomCreateActivity.this, "请选择所创建讨论组的成员");
				} else {
					Intent intent = new Intent(ChatRoomCreateActivity.this, ChatRoomCreateFinishActivity.class);
					intent.putExtra("intent_flag_members", members);
					startActivityForResult(intent, 0);
				}
			}
		});

		groups = new ArrayList<GroupInfo>();
		adapter = new ChatRoomMemberAdapter(groups, this, selectedMemberIds);
		adapter.setOnAddedChangedListener(new ChatRoomMemberAdapter.OnAddedChangedListener() {
			@Override
			public void onAddedChanged() {
				updateSelectedCount(selectedMemberIds.size());
			}
		});

		//fake data
		GroupInfo group = new GroupInfo();
		group.setGroupName("最近联系人");
		List<GroupMember> gMembers = new ArrayList<GroupMember>();
		GroupMember member = new GroupMember();
		member.setName("示例用户");
		member.setUin(60237);
		gMembers.add(member);
		member = new GroupMember();
		member.setName("Sample_User");
		member.setUin(60240);
		gMembers.add(member);
		group.setMembers(gMembers);
		groups.add(group);

		groupListView.setAdapter(adapter);
		expandGroups();
	}

	/**
	 * Appends each id followed by a comma. Ids 60237 and 60240 give "60237,60240,", in whatever
	 * order the HashSet iterates, and no selection gives "".
	 */
	private String getSelectedMembers() {
		String members = "";
		Iterator<Long> iterator = selectedMemberIds.iterator();
		while (iterator.hasNext()) {
			Long uin = iterator.next();
			members += uin;
			members += ",";
		}
		return members;
	}

	/**
	 * 展开前两个 Group
	 */
	private void expandGroups() {
		// Expands min(group count, 2) groups, so with the single group added in initData only
		// group 0 is expanded.
		int top = adapter.getGroupCount();
		if (top > 2) {
			top = 2;
		}
		for (int i = 0; i < top; i++) {
			groupListView.expandGroup(i);
		}
	}

	private void updateSelectedCount(int count) {
		subtitleView.setText(getResources().getString(R.string.chat_room_add_num, count));
	}

	/**
	 * 接收从创建讨论组页面发过来的信息，如果是 success 说明创建成功，退出当前页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is what the naming screen sets after a successful create. Any other code,
		// including a back press, keeps this screen open for another try.
		if (resultCode == 1) {
			setResult(resultCode);
			finish();
		}
	}

	public void onBack(View view) {
		finish();
	}
}
