/*
 * Shows a loading layout whose text is copied from the stored message in onCreate. setMessage must
 * therefore come before the first show; later calls do not change text already shown.
 */
package com.selnolix.qiniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.selnolix.qiniu.R;

/**
 * 加载中: a spinner with a message, set before the first show.
 */
public class LoadingDialog extends Dialog {
	private String message;

	public LoadingDialog(Context context) {
		super(context, R.style.qdialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		((TextView) findViewById(R.id.tv_loading)).setText(message);
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
