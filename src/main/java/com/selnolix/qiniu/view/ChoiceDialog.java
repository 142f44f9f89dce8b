/*
 * Shows a two-button question whose message and button labels are chosen from the state given at
 * construction, and passes a tap on either button to one listener. The state is read only in
 * onCreate, so it fixes the texts for the dialog's life. The listener may be set at any time
 * before a tap, because the click handler reads the field when the tap happens.
 */
package com.selnolix.qiniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnolix.qiniu.R;

/**
 * 选择对话框: a question of the live screens with two answers (btn_left, btn_right), asked by its
 * state: 0 live on mobile data, 1 unstable network, 2 no headset, 10 no network, 14 the video cannot
 * play, 17 watch on mobile data.
 */
public class ChoiceDialog extends Dialog {
	private final int state;
	private ChoiceClickListener listener;

	public interface ChoiceClickListener {
		void onChoiceClick(View v);
	}

	public ChoiceDialog(Context context, int state) {
		super(context, R.style.transparentFrameWindowStyle);
		this.state = state;
	}

	public void setOnChoiceClickListener(ChoiceClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_live_choice);
		int message;
		int left = R.string.cancel;
		int right = R.string.live_choice_go_on;
		// Each case changes only what differs from the cancel and go-on defaults; for example,
		// state 2 gives skip and retry. Any state not listed, 10 included, shows the no-network
		// message.
		switch (state) {
		case 0:
			message = R.string.live_choice_mobile_live;
			break;
		case 1:
			message = R.string.live_choice_unstable;
			right = R.string.live_choice_retry;
			break;
		case 2:
			message = R.string.live_choice_headset;
			left = R.string.live_choice_skip;
			right = R.string.live_choice_retry;
			break;
		case 14:
			message = R.string.live_choice_play_error;
			break;
		case 17:
			message = R.string.live_choice_mobile_play;
			break;
		default:
			message = R.string.network_unconnected;
			break;
		}
		((TextView) findViewById(R.id.choice_message)).setText(message);
		Button leftButton = (Button) findViewById(R.id.btn_left);
		Button rightButton = (Button) findViewById(R.id.btn_right);
		leftButton.setText(left);
		rightButton.setText(right);
		// One handler serves both buttons, so the listener tells them apart by the view passed in.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChoiceClick(v);
				}
			}
		};
		leftButton.setOnClickListener(click);
		rightButton.setOnClickListener(click);
	}
}
