/*
 * Shows texts as toasts through one shared Toast; every show overload ends in show(context, text,
 * duration), which cancels the previous toast before making the next.
 */
package com.selnolix.qiniu.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具: one toast at a time; a new text replaces the one showing.
 */
public class ToastUtil {

	private static Toast toast;

	public static void show(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration);
	}

	public static void show(Context context, String text, int duration) {
		cancel();
		// Built on the application context, so the static field does not keep an activity alive.
		toast = Toast.makeText(context.getApplicationContext(), text, duration);
		toast.show();
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			// Cleared so that a later cancel does nothing.
			toast = null;
		}
	}
}
