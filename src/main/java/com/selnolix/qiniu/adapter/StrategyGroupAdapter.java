package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * 策略分组: one row a group of the strategy catalogue, its columns shown in the given views.
 */
public class StrategyGroupAdapter extends SimpleCursorAdapter {

	public StrategyGroupAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}
}
