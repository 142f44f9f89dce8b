/*
 * Handles a tap on a profile row by view id. It first closes the open editor, then opens the name
 * or signature editor, swaps the gender text for the spinner, or has the avatar picker open the
 * album.
 */
package com.selnolix.qiniu.ui.personal;

import android.view.View;

import com.selnolix.qiniu.R;

/**
 * A tap on a field's row opens its editor (the avatar's: the album), after closing the one open.
 */
class FieldClickListener implements View.OnClickListener {
	private final PersonalInfoActivity activity;

	FieldClickListener(PersonalInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishEditing();
		int id = v.getId();
		if (id == R.id.header_name_rl) {
			activity.startEditing(activity.nameEdit, activity.nameText);
		} else if (id == R.id.header_sig_rl) {
			activity.startEditing(activity.signatureEdit, activity.signatureText);
		} else if (id == R.id.header_gender_rl) {
			activity.genderText.setVisibility(View.GONE);
			// The spinner position is genderIndex minus one: genderIndex 2 selects position 1.
			activity.genderSpinner.setSelection(activity.genderIndex - 1);
			activity.genderSpinner.setVisibility(View.VISIBLE);
		} else if (id == R.id.header_image_rl) {
			activity.avatarPicker.openAlbum();
		}
	}
}
