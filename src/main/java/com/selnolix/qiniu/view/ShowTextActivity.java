package com.selnolix.qiniu.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnolix.qiniu.util.DensityUtil;

/**
 * Shows the whole of a text (the "txt" extra), such as a long declaration or comment.
 */
public class ShowTextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		int padding = DensityUtil.dpToPx(this, 16);
		textView.setPadding(padding, padding, padding, padding);
		textView.setText(getIntent().getStringExtra("txt"));
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);
		setContentView(scrollView);
	}
}
