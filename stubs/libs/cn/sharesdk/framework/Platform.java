/*
 * Stand-in for ShareSDK's Platform (Mob), written from the app's calls: the SDK is not served by
 * any registry.
 * One sign-in and share service. No platform can be reached from this build, so every request
 * (authorize, showUser, share, followFriend) answers onError, as the SDK does when the service
 * cannot be reached, posting it to the main thread; no account is ever authorised.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public abstract class Platform {

	public static final int SHARE_IMAGE = 2;

	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_FOLLOWING_USER = 6;
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private final Context context;
	private final PlatformDb db = new PlatformDb();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	public Platform(Context context) {
		this.context = context;
	}

	/** The platform's NAME. */
	public abstract String getName();

	public Context getContext() {
		return context;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public PlatformActionListener getPlatformActionListener() {
		return listener;
	}

	/** true turns off sign-in through the platform's own app (SSO), leaving the web page. */
	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	public boolean isValid() {
		return db.isValid();
	}

	public PlatformDb getDb() {
		return db;
	}

	public void authorize() {
		fail(ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		fail(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		fail(ACTION_SHARE);
	}

	public void followFriend(String account) {
		fail(ACTION_FOLLOWING_USER);
	}

	private void fail(final int action) {
		// With SSO on, the SDK tries the platform's own app first, then its web page.
		final Throwable t = new IOException(ssoDisabled ? getName() + " web service cannot be reached"
				: getName() + " client app is not installed and its web service cannot be reached");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener l = listener;
				if (l != null) {
					l.onError(Platform.this, action, t);
				}
			}
		});
	}

	/** What to share: texts, a link, an image and the kind of share (1 text, 2 image). */
	public static class ShareParams {
		private String title;
		private String text;
		private String titleUrl;
		private Bitmap imageData;
		private String imagePath;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
