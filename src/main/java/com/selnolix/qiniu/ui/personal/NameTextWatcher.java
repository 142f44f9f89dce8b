/*
 * Watches an edit field and treats a typed Enter as the end of editing.
 */
package com.selnolix.qiniu.ui.personal;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The Enter key ends the edit: the text stays on one line.
 */
class NameTextWatcher implements TextWatcher {
	private final PersonalInfoActivity activity;

	NameTextWatcher(PersonalInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only afterTextChanged acts: a text holding any newline, typed or pasted, is stripped of
		// every newline before finishEditing closes the editor.
		if (s.toString().indexOf('\n') >= 0) {
			activity.signatureEdit.setText(s.toString().replace("\n", ""));
			activity.finishEditing();
		}
	}
}
