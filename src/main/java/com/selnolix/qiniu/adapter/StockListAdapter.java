/*
 * Lets the user pick stocks from a list. Each row shows a code and name, plus either an add button
 * or a done marker, depending on whether the code is in the shared set. Tapping add writes into
 * the set the caller passed in, so the caller reads the picks from that same set; nothing here
 * removes a code.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.List;
import java.util.Set;

/**
 * Lists stocks (the favourites) with an add button that puts the code into the caller's set of selected codes, at
 * most maxSelectNum of them.
 */
public class StockListAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final List<StockInfo> items;
	private final Set<String> selectedCodes;
	private final int maxSelectNum;

	public StockListAdapter(Context context, List<StockInfo> data, Set<String> selectedItems, int maxSelectNum) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = data;
		this.selectedCodes = selectedItems;
		this.maxSelectNum = maxSelectNum;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_selected_stock, null);
		}
		final StockInfo item = items.get(position);
		((TextView) convertView.findViewById(R.id.stock_code)).setText(item.getCode());
		((TextView) convertView.findViewById(R.id.stock_name)).setText(item.getName());
		final View addButton = convertView.findViewById(R.id.stock_add);
		final View succeedView = convertView.findViewById(R.id.stock_add_succeed);
		// The state is read from the set on every bind, so a recycled row shows the right view for
		// its own stock.
		boolean selected = selectedCodes.contains(item.getCode());
		addButton.setVisibility(selected ? View.GONE : View.VISIBLE);
		succeedView.setVisibility(selected ? View.VISIBLE : View.GONE);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit is compared by equality. With maxSelectNum 3 and three codes already
				// chosen, a fourth tap shows the toast and adds nothing.
				if (selectedCodes.size() == maxSelectNum) {
					ToastUtil.show(context, "抱歉，每个基金最多能添加20只股票");
				} else {
					selectedCodes.add(item.getCode());
					// The views are toggled directly, so the row changes at once without a
					// notifyDataSetChanged.
					addButton.setVisibility(View.GONE);
					succeedView.setVisibility(View.VISIBLE);
				}
			}
		});
		return convertView;
	}
}
