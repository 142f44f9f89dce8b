/*
 * Confirmation dialog that shows a title, a content text with a stock image, and a message box.
 * Callers set the title, content, stock code and right-button listener before show(), because
 * onCreate reads these fields once when it builds the views. The left button cancels the dialog,
 * and getInputText returns what the user typed.
 */
package com.selnolix.qiniu.ui.news;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.view.StockImageView;

public class ShareChatRoomDialog extends Dialog {
	private String dialogTitle = "";
	private String content;
	private View.OnClickListener rightListener;
	private EditText messageInput;
	private String stockCode;

	public ShareChatRoomDialog(Context context) {
		super(context, R.style.qdialog);
	}

	/**
	 * 设置右按钮的点击事件
	 */
	public void setRightListener(View.OnClickListener listener) {
		this.rightListener = listener;
	}

	/**
	 * 设置标题
	 */
	public void setDialogTitle(String title) {
		this.dialogTitle = title;
	}

	/**
	 * 设置内容和股票代码
	 */
	public void setContentAndCode(String content, String stockCode) {
		this.content = content;
		this.stockCode = stockCode;
	}

	/**
	 * 获取用户输入内容
	 */
	public String getInputText() {
		// messageInput is assigned only in onCreate, so this must not be called before the dialog
		// has been shown.
		return messageInput.getEditableText().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_newssharechatroom);

		TextView titleTextView = (TextView) findViewById(R.id.tv_dialog_title);
		titleTextView.setText(dialogTitle);

		StockImageView stockImageView = (StockImageView) findViewById(R.id.ni_news_stock_icon);
		stockImageView.setImage(stockCode);
		stockImageView.setDefaultImageResId(R.drawable.news_share_logo);

		TextView contentTextView = (TextView) findViewById(R.id.tv_news_content);
		contentTextView.setText(content);

		Button btn_dialog_left = (Button) findViewById(R.id.btn_dialog_left);
		btn_dialog_left.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareChatRoomDialog.this.cancel();
			}
		});

		Button btn_dialog_right = (Button) findViewById(R.id.btn_dialog_right);
		// If no listener was set before creation, the right button gets no click handler. Setting
		// a listener after the dialog is created does not reach the button.
		if (this.rightListener != null) {
			btn_dialog_right.setOnClickListener(this.rightListener);
		}

		messageInput = (EditText) findViewById(R.id.et_leave_msg);
	}
}
