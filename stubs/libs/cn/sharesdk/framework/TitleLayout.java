/*
 * Stand-in for ShareSDK's TitleLayout (Mob), written from the app's calls: the SDK is not served
 * by any registry.
 * The title bar of the SDK's sign-in page: a horizontal bar holding the title text.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {

	private TextView tvTitle;

	public TitleLayout(Context context) {
		super(context);
		init(context);
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		tvTitle = new TextView(context);
		tvTitle.setGravity(Gravity.CENTER);
		addView(tvTitle, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public TextView getTvTitle() {
		return tvTitle;
	}
}
