/*
 * Displays a muted or live microphone icon and label, both chosen from the flag fixed at
 * construction.
 */
package com.selnolix.qiniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;

/**
 * 静音提示: shows whether the microphone is now muted; the live screens close it after a second.
 */
public class MuteDialog extends Dialog {
	/**
	 * Fixed for each instance, because onCreate reads it once; showing the other state takes a new
	 * dialog.
	 */
	private final boolean mute;

	public MuteDialog(Context context, boolean mute) {
		super(context, R.style.transparentFrameWindowStyle);
		this.mute = mute;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Icon and text follow the same flag, so they always match.
		setContentView(R.layout.dialog_live_mute);
		((ImageView) findViewById(R.id.img_mic_mute)).setImageResource(mute ? R.drawable.live_sound_off : R.drawable.live_sound_on);
		((TextView) findViewById(R.id.text_mic_mute)).setText(mute ? R.string.live_mic_muted : R.string.live_mic_on);
	}
}
