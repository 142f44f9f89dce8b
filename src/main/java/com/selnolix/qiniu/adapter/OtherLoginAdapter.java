/*
 * Customizes the ShareSDK authorization screen: it hides the ShareSDK logo, sets the title by
 * platform, and for SinaWeibo and TencentWeibo adds a follow checkbox and installs itself as the
 * platform's action listener. Its callbacks put the saved listener back before forwarding a
 * result. The exception is a completed result with the box checked, which first calls
 * followFriend. onResize hides the box while the keyboard is up, and onFinish slides the Douban
 * screen out before closing the activity.
 */
package com.selnolix.qiniu.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.selnolix.qiniu.R;

import java.util.HashMap;

/**
 *第三方平台的授权视图
 *
 */
public class OtherLoginAdapter extends AuthorizeAdapter implements View.OnClickListener, PlatformActionListener {
	
	/**
	 * Listener the platform had before hookPlatformListener replaced it with this adapter. It may
	 * be null, so every forward checks it first.
	 */
	private PlatformActionListener platformListener;
	/**
	 * Set when the Douban exit animation ends, so a later onFinish call skips the animation and
	 * returns false.
	 */
	private boolean finished;
	private CheckedTextView followCheckBox;
	
	@Override
	public void onCreate() {
		hideShareSDKLogo();
		TitleLayout llTitle = getTitleLayout();
		String platName = getPlatformName();
		if("SinaWeibo".equals(platName)) {
			llTitle.getTvTitle().setText(R.string.lr_title_sina);
		} else {
			llTitle.getTvTitle().setText(R.string.lr_title_qq);
		}
		
		// 给微博的授权界面添加一个选择框，用来确定是否关注微博
		if("SinaWeibo".equals(platName) || "TencentWeibo".equals(platName)) {
			addFollowCheckBox(platName);
			hookPlatformListener(platName);
		}
	}
	
	private void addFollowCheckBox(String platName) {		
		followCheckBox = new CheckedTextView(getActivity());
		try {
			// 设置背景可能抛出异常，因此在这里捕获
			followCheckBox.setBackgroundResource(R.drawable.auth_follow_bg);
		} catch(Throwable t) {
			t.printStackTrace();
		}
		followCheckBox.setChecked(true);
		int dp_10 = cn.sharesdk.framework.utils.R.dipToPx(getActivity(), 10);
		followCheckBox.setCompoundDrawablePadding(dp_10);
		followCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.auth_cb, 0, 0, 0);
		followCheckBox.setGravity(Gravity.CENTER_VERTICAL);
		followCheckBox.setPadding(dp_10, dp_10, dp_10, dp_10);
		followCheckBox.setText(R.string.sm_item_fl_weibo);
		followCheckBox.setTextColor(0xff909090);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		followCheckBox.setLayoutParams(lp);
		LinearLayout llBody = (LinearLayout) getBodyView().getChildAt(0);
		llBody.addView(followCheckBox);
		followCheckBox.setOnClickListener(this);
		
		// 给CheckedTextView添加显示动画
		followCheckBox.measure(0, 0);
		int height = followCheckBox.getMeasuredHeight();
		TranslateAnimation animShow = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
			TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, height, 
			TranslateAnimation.ABSOLUTE, 0);
		animShow.setDuration(1000);
		getWebBody().startAnimation(animShow);
		followCheckBox.startAnimation(animShow);		
	}
	
	private void hookPlatformListener(String platName) {
		Platform plat = ShareSDK.getPlatform(platName);
		platformListener = plat.getPlatformActionListener();
		plat.setPlatformActionListener(this);
	}

	public void onError(Platform plat, int action, Throwable t) {
		// For action 1 the error is forwarded as an error. Any other action is reported to the
		// saved listener as a completion with action 1 and no result.
		if (action == 1) {
			plat.setPlatformActionListener(platformListener);
			if (platformListener != null) {
				platformListener.onError(plat, action, t);
			}
		} else {
			plat.setPlatformActionListener(platformListener);
			if (platformListener != null) {
				platformListener.onComplete(plat, 1, null);
			}
		}
	}

	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// Action 6 restores the saved listener and reports completion with action 1. For other
		// actions, a checked box calls followFriend on a fixed account and keeps this adapter
		// installed, while an unchecked box restores the listener and reports completion at once.
		if (action == 6) {
			plat.setPlatformActionListener(platformListener);
			if (platformListener != null) {
				platformListener.onComplete(plat, 1, null);
			}
		} else {
			if (followCheckBox.isChecked()) {
				String account = "1000000001";
				plat.followFriend(account);
			} else {
				plat.setPlatformActionListener(platformListener);
				if (platformListener != null) {
					platformListener.onComplete(plat, 1, null);
				}
			}
		}
	}

	public void onCancel(Platform plat, int action) {
		plat.setPlatformActionListener(platformListener);
		if (action == 1) {
			if (platformListener != null) {
				platformListener.onCancel(plat, action);
			}
		} else {
			if (platformListener != null) {
				platformListener.onComplete(plat, 1, null);
			}
		}
	}

	public void onClick(View v) {
		CheckedTextView ctv = (CheckedTextView) v;
		ctv.setChecked(!ctv.isChecked());
	}
	
	/**
	 * 输入法控制键盘显示时的回调操作<br>
	 * <br>
	 * 软键盘出现的时候，隐藏关注单选框
	 */
	public void onResize(int w, int h, int oldw, int oldh) {
		if (null != followCheckBox) {
			//原始高度减现在的高度，大于100的时候，认为是软键盘弹了出来，反之收起
			if (oldh - h > 100) {
				followCheckBox.setVisibility(View.GONE);
			} else {
				followCheckBox.setVisibility(View.VISIBLE);
			}

		}
	}

	public boolean onFinish() {
		String platName = getPlatformName();

		// 豆瓣授权界面结束时，使界面右滑消失
		if ("Douban".equals(platName) && !finished) {
			// The body view's parent slides right by its own full width over 500 ms. True is
			// returned at once, and the activity is finished only when the animation ends.
			final View rv = (View) getBodyView().getParent();
			rv.clearAnimation();
			TranslateAnimation ta = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			ta.setDuration(500);
			ta.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					finished = true;
					getActivity().finish();
				}

			});
			rv.setAnimation(ta);
			return true;
		}
		return false;
	}

}
