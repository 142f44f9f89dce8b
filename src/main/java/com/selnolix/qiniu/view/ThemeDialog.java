package com.selnolix.qiniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selnolix.qiniu.R;

/**
 * 直播主题: asks the anchor the theme of the live he starts; a tap on the theme field or on the start
 * button (ly_live_theme_edit, ly_start_live) goes to the ThemeClickListener.
 */
public class ThemeDialog extends Dialog {
	private ThemeClickListener listener;
	private EditText themeEdit;

	public interface ThemeClickListener {
		void onThemeClick(View v);
	}

	public ThemeDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
	}

	public void setOnThemeClickListener(ThemeClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_live_theme);
		themeEdit = (EditText) findViewById(R.id.ly_live_theme_edit);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onThemeClick(v);
				}
			}
		};
		themeEdit.setOnClickListener(click);
		findViewById(R.id.ly_start_live).setOnClickListener(click);
	}

	/**
	 * @return the theme typed in
	 */
	public String getTheme() {
		return themeEdit.getText().toString().trim();
	}
}
