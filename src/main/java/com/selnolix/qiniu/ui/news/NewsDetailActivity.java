/*
 * Loads one news item by id and type through NewsLoader and shows the first item returned; the
 * loading view is hidden whether the load succeeds or fails. When a LiveInfo is passed, the share
 * action builds a chat message from the item and an optional note and sends it through ChatSender.
 * Once the back end answers with its msg_id, the message is saved to the room's local history. A
 * static helper posts a link through ShareSDK to one of four platforms.
 */
package com.selnolix.qiniu.ui.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.db.personal.im.ChatMessageDao;
import com.selnolix.qiniu.manager.NewsLoader;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.chat.ChatSender;
import com.selnolix.qiniu.util.TimeUtils;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserUtil;

import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 资讯详情: the item "news_id" (of the type "news_type") under the title "news_catalogue". Opened from a live room
 * ("intent_flag_is_live"), it shares the item to the room's chat.
 */
public class NewsDetailActivity extends Activity {
	private NewsItem newsItem;
	private LiveInfo liveInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("news_catalogue"));
		liveInfo = (LiveInfo) getIntent().getSerializableExtra("intent_flag_is_live");
		// A missing id or type defaults to 0, and the id goes to the loader as text.
		long newsId = getIntent().getLongExtra("news_id", 0);
		NewsLoader.getInstance(this).loadDetails(String.valueOf(newsId), getIntent().getIntExtra("news_type", 0),
				new ResponseCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object object) {
						findViewById(R.id.content_loading).setVisibility(View.GONE);
						List<NewsItem> items = (List<NewsItem>) object;
						// Only the first item is shown. An empty list leaves the content blank
						// with no message.
						if (!items.isEmpty()) {
							showNews(items.get(0));
						}
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						findViewById(R.id.content_loading).setVisibility(View.GONE);
						ToastUtil.show(NewsDetailActivity.this, errorString);
					}
				});
	}

	private void showNews(NewsItem item) {
		// onShare reads newsItem, which is set only here. tv_title_next is made visible only after
		// an item has loaded, and only when opened from a live room.
		newsItem = item;
		((TextView) findViewById(R.id.news_title)).setText(item.getTitle());
		((TextView) findViewById(R.id.news_time)).setText(TimeUtils.formatNewsTime(item.getTime()));
		((TextView) findViewById(R.id.news_content)).setText(item.getContent());
		if (liveInfo != null) {
			findViewById(R.id.tv_title_next).setVisibility(View.VISIBLE);
		}
	}

	/** The share button: the item and a note go to the live room's chat. */
	public void onShare(View view) {
		final ShareChatRoomDialog dialog = new ShareChatRoomDialog(this);
		dialog.setDialogTitle(getString(R.string.discover_share_to_room, liveInfo.getRoomName()));
		// The dialog gets the item's first stock code, or an empty string when it has none.
		dialog.setContentAndCode(newsItem.getTitle(), newsItem.getStockCodes().isEmpty() ? "" : newsItem.getStockCodes().get(0));
		dialog.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String note = dialog.getInputText().trim();
				ChatMessage message = new ChatMessage();
				// The message targets the live room with type 4, the same type the history DAO is
				// opened with below, and the room id as its target. One current time in
				// milliseconds fills the client id and both timestamps.
				message.setDirect(-1);
				message.setMsgType(4);
				message.setDataType(1);
				message.setSenderUin(UserUtil.getUin(NewsDetailActivity.this));
				message.setMsgTypeID(liveInfo.getRoomId());
				message.setClientID(System.currentTimeMillis());
				message.setCreateTime(System.currentTimeMillis());
				message.setUpdateTime(System.currentTimeMillis());
				// Status starts at 2 and becomes 0 only after the back end has answered.
				message.setStatus(2);
				message.setPushTitle(liveInfo.getRoomName());
				// A non-empty note goes on its own line above the shared-news text. For example,
				// the note "look" gives "look\n" followed by that text, while a blank note leaves
				// only the text. The push content repeats the same data.
				message.setData((note.isEmpty() ? "" : note + "\n") + getString(R.string.discover_shared_news, newsItem.getTitle()));
				message.setPushContent(message.getData());
				ChatSender.getInstance(NewsDetailActivity.this).send(message, new ResponseCallback() {
					@Override
					public void onSuccess(Object object) {
						// The room's history keeps the sender's own copy: the back end sends it to the others.
						message.setStatus(0);
						// Only the msg_id is taken from the answer; the message keeps the client's
						// own times.
						message.setMsgID(((ChatMessage) object).getMsgID());
						ChatMessageDao history = new ChatMessageDao(NewsDetailActivity.this, 4, liveInfo.getRoomId());
						history.save(message);
						history.close();
						// The dialog closes only on success; on failure it stays open with the
						// note and a toast shows the error.
						dialog.dismiss();
						ToastUtil.show(NewsDetailActivity.this, R.string.discover_share_done);
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						ToastUtil.show(NewsDetailActivity.this, errorString);
					}
				});
			}
		});
		dialog.show();
	}

	/** Shares a link through ShareSDK to the platform chosen in ShareDialog: 1 WeChat, 2 WeChat moments, 3 Sina Weibo, 4 QQ. */
	public static void share(int flag, Context context, String url, String title, String text, PlatformActionListener listener) {
		// flag counts from one into this array, so 1 picks the first name. Any value outside 1 to
		// 4 throws ArrayIndexOutOfBoundsException.
		String[] names = {Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME};
		Platform platform = ShareSDK.getPlatform(context, names[flag - 1]);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setTitleUrl(url);
		// The listener is set before share so it receives the outcome of this share.
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}

	public void onBack(View view) {
		finish();
	}
}
