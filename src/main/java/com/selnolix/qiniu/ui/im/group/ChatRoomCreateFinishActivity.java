/*
 * Final step of creating a discussion group: reads the typed name and the member string from the
 * "intent_flag_members" extra, and sends both to ChatRoomService.create. While the request is
 * pending, the progress bar shows and the finish button is disabled. On success the screen sets
 * result code 1 and closes, and the member-picking screen passes that code on to its own caller. A
 * one-shot Timer opens the soft keyboard on the name field 1.5 seconds after the views are built.
 */
package com.selnolix.qiniu.ui.im.group;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.chat.ChatRoomService;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 创建群讨论组，最后一步，输入讨论组名称
 */
public class ChatRoomCreateFinishActivity extends Activity {

	private ProgressBar loadingBar;
	private EditText roomNameInput;
	private Context context;

	private ChatRoomService chatRoomService;

	/**
	 * One-shot timer for showing the keyboard. It is cancelled either after it fires or in
	 * onDestroy, whichever comes first.
	 */
	private Timer keyboardTimer;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.activity_chat_room_create_finish);
		context = this;

		initViews();
		initService();
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText(R.string.chat_room_call_name);
		TextView completeButton = (TextView) findViewById(R.id.tv_title_next);
		completeButton.setText(R.string.finish);
		completeButton.setVisibility(View.VISIBLE);
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createChatRoom();
			}
		});

		findViewById(R.id.tv_title_before).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		roomNameInput = (EditText) findViewById(R.id.et_chat_room_name);
		loadingBar = (ProgressBar) findViewById(R.id.content_loading);
		keyboardTimer = new Timer();
		keyboardTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) roomNameInput.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(roomNameInput, 0);
				// Cancelling after the single run lets the timer's thread end instead of waiting
				// until the screen is destroyed.
				keyboardTimer.cancel();
			}
		}, 1500);
	}

	@Override
	protected void onDestroy() {
		if (keyboardTimer != null) {
			keyboardTimer.cancel();
		}
		super.onDestroy();
	}

	private void createChatRoom() {
		String roomName = roomNameInput.getText().toString();
		// The name is checked before the members, so when both are empty only the name prompt
		// appears.
		if (TextUtils.isEmpty(roomName)) {
			ToastUtil.show(context, "请输入讨论组的名称");
		} else {
			String roomMembers = getIntent().getStringExtra("intent_flag_members");
			if (TextUtils.isEmpty(roomMembers)) {
				ToastUtil.show(context, "没有选择讨论组成员");
			} else {
				loadingBar.setVisibility(View.VISIBLE);
				// Disabling the button keeps a second tap from sending another create request
				// while this one is pending.
				findViewById(R.id.tv_title_next).setEnabled(false);

				chatRoomService.create(roomName, "", roomMembers, 2, new ResponseCallback() {

					@Override
					public void onSuccess(Object object) {
						loadingBar.setVisibility(View.GONE);
						ToastUtil.show(context, "创建成功");
						// Code 1 is the value ChatRoomCreateActivity checks in onActivityResult
						// before it closes as well.
						setResult(1);
						finish();
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						// The progress bar is hidden and the error shown. The screen stays open with the typed
						// name, so the user can tap finish again.
						loadingBar.setVisibility(View.GONE);
						findViewById(R.id.tv_title_next).setEnabled(true);
						ToastUtil.show(context, TextUtils.isEmpty(errorString) ? "创建失败" : errorString);
					}
				});
			}
		}
	}

	private void initService() {
		chatRoomService = ChatRoomService.getInstance(context);
	}
}
