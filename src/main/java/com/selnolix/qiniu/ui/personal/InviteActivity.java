/*
 * Shows the invitation text passed in the intent in an editable field and, on send, hands it to
 * the SMS app or shares it to Weibo through ShareSDK, depending on add_type. Only the Weibo path
 * reports back: ShareCallback stores an outcome code in inviteResult and posts resultRunnable to
 * the handler. The runnable then hides the loading view and shows a toast. onCreate must run
 * first, because it builds the views, the handler and the runnable that both onSendInvite and the
 * callbacks use.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.stats.agent.Analytics;

import java.util.HashMap;

/**
 * Lets the user edit the invitation text and send it. add_type 1 picks the phone title and sends
 * the text by SMS to the "phone" extra; any other value picks the Weibo title and shares through
 * ShareSDK.
 */
public class InviteActivity extends Activity {

	private Context context;
	private Handler handler;
	private Runnable resultRunnable;
	/**
	 * Outcome code set by ShareCallback just before it posts resultRunnable: 0 cancelled, 1
	 * succeeded, 2 failed; only resultRunnable reads it.
	 */
	private int inviteResult;
	private TextView titleView;
	private EditText contentEdit;
	private int addType;
	private View loadingView;
	public static String EXTRA_PHONE = "phone";
	public static String EXTRA_CONTENT = "content";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentEdit.setText(content);
        // Puts the cursor after the last character, so typing continues at the end of the
        // prefilled text.
        contentEdit.setSelection(content.length());
        // When the extra is missing, the default of 1 selects the phone path, both here and in
        // onSendInvite.
        addType = getIntent().getIntExtra("add_type", 1);
        titleView = (TextView) findViewById(R.id.title);
        if (addType == 1) {
        	titleView.setText(R.string.contact_invite_by_phone);
        } else {
        	titleView.setText(R.string.contact_invite_by_weibo);
        }
        context = this;
        loadingView = findViewById(R.id.pb_loading);
        // ShareSDK is set up here, before onSendInvite can ask it for the Weibo platform.
        ShareSDK.initSDK(this);
        // Created on the main thread, so it is bound to the main looper; the share callbacks reach
        // the views only by posting resultRunnable to it.
        handler = new Handler();
        resultRunnable = new Runnable() {
			
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
				// Case 0 (cancelled) only hides the loading view, with no toast.
				switch (inviteResult) {
				case 0:
					//取消邀请，不做处理
					break;
				case 1:
					ToastUtil.show(context, "邀请成功");
					break;
				case 2:
					ToastUtil.show(context, "邀请失败，请稍后再试");
					break;
				default:
					break;
				}
			}
		};
    }
	
	public void onSendInvite(View v) {
		String contentString = contentEdit.getText().toString();
		if (TextUtils.isEmpty(contentString)) {
			ToastUtil.show(context, "邀请内容不能为空");
			return;
		}
		// The Weibo share only runs when add_type was not 1; a phone invite goes to the phone's
		// SMS app, filled in with the number and the text.
		if (addType != 1) {
			loadingView.setVisibility(View.VISIBLE);
			Platform mSinaWeiboPlatform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitleUrl("http://www.invite-site.example");
			sp.setTitle("疯牛直播APP");
			sp.setText(contentString);
			mSinaWeiboPlatform.setPlatformActionListener(new ShareCallback());
			mSinaWeiboPlatform.share(sp);
		} else {
			// ACTION_SENDTO with a smsto: URI opens the SMS app with the recipient filled in, and
			// sms_body supplies the text; the app gets no result back, so this path never shows
			// the loading view.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getIntent().getStringExtra(EXTRA_PHONE)));
			intent.putExtra("sms_body", contentString);
			startActivity(intent);
		}
	}
	
	public void onBack(View view) {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart("InviteActivity");
		Analytics.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("InviteActivity");
		Analytics.onPause(this);
	}
	
	/**
	 * ShareSDK callback for the Weibo share: each method records its outcome code and posts
	 * resultRunnable, and only onComplete also closes the activity.
	 */
	class ShareCallback implements PlatformActionListener {

		@Override
		public void onCancel(Platform platform, int action) {
			inviteResult = 0;
			handler.post(resultRunnable);
			Logger2.info("onLeftCancel:" + platform + "," + action);
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			inviteResult = 1;
			handler.post(resultRunnable);
			// The activity closes straight after a successful share; the posted runnable still
			// runs afterwards and shows the success toast.
			finish();
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			inviteResult = 2;
			handler.post(resultRunnable);
			Logger2.info("onError:" + action );
			t.printStackTrace();
		}
	}
}
