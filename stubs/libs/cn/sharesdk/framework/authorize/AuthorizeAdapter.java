/*
 * Stand-in for ShareSDK's authorize.AuthorizeAdapter (Mob), written from the app's calls: the SDK
 * is not served by any registry.
 * The hook an app subclasses to change the SDK's web sign-in page. No platform can be reached from
 * this build, so authorize() answers onError and the page is never opened: nothing fills the views
 * below, and the callbacks are not called.
 */
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {

	private Activity activity;
	private String platformName;
	private TitleLayout titleLayout;
	private RelativeLayout bodyView;
	private View webBody;

	/** Called when the sign-in page has been built. */
	public void onCreate() {
	}

	/** Called when the page changes size (the soft keyboard opens or closes). */
	public void onResize(int w, int h, int oldw, int oldh) {
	}

	/** Called when the page closes; true means the adapter finishes the activity itself. */
	public boolean onFinish() {
		return false;
	}

	/** The page of this build shows no SDK logo: nothing to hide. */
	public void hideShareSDKLogo() {
	}

	public TitleLayout getTitleLayout() {
		return titleLayout;
	}

	public String getPlatformName() {
		return platformName;
	}

	public Activity getActivity() {
		return activity;
	}

	public RelativeLayout getBodyView() {
		return bodyView;
	}

	public View getWebBody() {
		return webBody;
	}
}
