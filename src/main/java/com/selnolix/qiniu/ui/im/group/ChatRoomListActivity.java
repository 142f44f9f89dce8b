/*
 * Lists the user's discussion groups, both active and archived, read from ChatRoomDao into
 * ChatRoomListAdapter. Tapping a room opens ChatActivity for it. The title-bar button starts the
 * member-picking screen for a result, and a result code of 1 reloads the active rooms. The
 * XListView's pull-to-refresh and load-more are both disabled, so the list changes only through
 * that reload.
 */
package com.selnolix.qiniu.ui.im.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.chat.ChatRoomListAdapter;
import com.selnolix.qiniu.db.personal.im.ChatRoomDao;
import com.selnolix.qiniu.chat.data.ChatRoomJsonParser;
import com.selnolix.qiniu.ui.im.ChatActivity;

import java.util.List;

/**
 * 所有的群讨论组详情
 */
public class ChatRoomListActivity extends Activity {

	private XListView listView;
	private ChatRoomListAdapter adapter;
	private ProgressBar loadingBar;
	private List<ChatRoomJsonParser> chatRooms;
	private List<ChatRoomJsonParser> archivedChatRooms;
	/**
	 * Kept as a field so onActivityResult can query the rooms again.
	 */
	private ChatRoomDao chatRoomDao;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_list_general);
		initViews();
		loadData();
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText(R.string.discussion_group);
		TextView createChatRoomButton = (TextView) findViewById(R.id.tv_title_next);
		createChatRoomButton.setVisibility(View.VISIBLE);
		createChatRoomButton.setText(R.string.create);

		createChatRoomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatRoomListActivity.this, ChatRoomCreateActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		listView = (XListView) findViewById(R.id.content_list);
		loadingBar = (ProgressBar) findViewById(R.id.content_loading);

		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of adapter indexes, so the row at position 1 reads
				// item 0.
				ChatRoomJsonParser chatRoomInfo = (ChatRoomJsonParser) adapter.getItem(position - 1);
				if (chatRoomInfo != null) {
					Intent i = new Intent(ChatRoomListActivity.this, ChatActivity.class);
					// Type 3 and the room id as "uin" are passed on for ChatActivity to read. The
					// title falls back from the alias to the nick when the alias is empty.
					i.putExtra("type", 3);
					i.putExtra("uin", chatRoomInfo.getChatRoomID());
					String alias = chatRoomInfo.getAlias();
					if (TextUtils.isEmpty(alias)) {
						alias = chatRoomInfo.getNick();
					}
					i.putExtra("title", alias);
					startActivity(i);
				}
			}
		});
	}

	private void loadData() {
		chatRoomDao = new ChatRoomDao(this);
		chatRooms = chatRoomDao.getChatRooms();
		archivedChatRooms = chatRoomDao.getArchivedChatRooms();
		adapter = new ChatRoomListAdapter(this, chatRooms, archivedChatRooms);
		listView.setAdapter(adapter);
	}

	/**
	 * 接收从创建讨论组页面发过来的信息
	 * 如果 resultCode 为 1 ，说明创建成功，重新加载数据，更新列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			// Refills the list object the adapter was built with instead of replacing it, then
			// notifies the adapter. The archived list is not reloaded here.
			chatRooms.clear();
			chatRooms.addAll(chatRoomDao.getChatRooms());
			adapter.notifyDataSetChanged();
		}
	}

	public void onBack(View view) {
		finish();
	}
}
