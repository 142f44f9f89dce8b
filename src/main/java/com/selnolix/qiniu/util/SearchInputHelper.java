/*
 * Ties one search EditText to the input-method service: focus makes the field take focus, then
 * showSoftInput raises the keyboard and hideSoftInput lowers it.
 */
package com.selnolix.qiniu.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 搜索框: focuses a search field and shows or hides the soft keyboard for it.
 */
public class SearchInputHelper {

	private final EditText input;
	private final InputMethodManager inputManager;

	public SearchInputHelper(Activity activity, EditText input) {
		this.input = input;
		this.inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void focus() {
		// Both flags are set first, because requestFocus does nothing on a view that cannot take
		// focus.
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		input.requestFocus();
	}

	public void showSoftInput() {
		inputManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideSoftInput() {
		// Hiding goes by the field's window token, so the field must be attached to a window.
		inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
}
