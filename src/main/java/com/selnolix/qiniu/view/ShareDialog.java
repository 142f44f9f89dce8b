package com.selnolix.qiniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.selnolix.qiniu.R;

/**
 * 分享菜单: 1 WeChat, 2 WeChat moments, 3 Sina Weibo, 4 QQ, and unless in simple mode 5 invite friends and
 * 6 share to friends; the listener gets the chosen number.
 */
public class ShareDialog extends Dialog {

	public interface ShareListener {
		void onShareClick(int pos);
	}

	private static final int[] ITEMS = {R.id.share_wechat, R.id.share_moments, R.id.share_sina, R.id.share_qq,
			R.id.share_invite, R.id.share_friends};

	private ShareListener shareListener;
	private boolean simpleMode = true;

	public ShareDialog(Context context) {
		super(context, R.style.qdialog);
	}

	public void setShareListener(ShareListener listener) {
		shareListener = listener;
	}

	/**
	 * @param simpleMode true to offer the four platforms only
	 */
	public void setSimpleMode(boolean simpleMode) {
		this.simpleMode = simpleMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		for (int i = 0; i < ITEMS.length; i++) {
			final int pos = i + 1;
			View item = findViewById(ITEMS[i]);
			item.setVisibility(simpleMode && pos > 4 ? View.GONE : View.VISIBLE);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shareListener != null) {
						shareListener.onShareClick(pos);
					}
				}
			});
		}
		findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
}
