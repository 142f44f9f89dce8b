/*
 * Binds catalogue cursor rows through SimpleCursorAdapter's from/to mapping, then adds the
 * strategy's info text from a map keyed by strategy id. setInfos replaces that map whole and
 * redraws the list.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.bean.StrategyItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 策略列表: one row a strategy of the catalogue (columns _id, strategy_id, name), with its info once it has come.
 */
public class StrategyCursorAdapter extends SimpleCursorAdapter {
	private Map<Long, StrategyItem> infos = new HashMap<Long, StrategyItem>();

	public StrategyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
	}

	public void setInfos(Map<Long, StrategyItem> infos) {
		this.infos = infos;
		notifyDataSetChanged();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// Column 1 is read as the strategy id, so the cursor's columns must keep strategy_id
		// second, right after _id.
		StrategyItem info = infos.get(cursor.getLong(1));
		((TextView) view.findViewById(R.id.textview_info)).setText(info == null ? "" : info.getInfoText());
	}
}
