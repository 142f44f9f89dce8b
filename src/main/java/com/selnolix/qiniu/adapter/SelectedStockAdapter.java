/*
 * Lists searched stocks so the user can add them to a selection set shared with the caller. Each
 * row shows the code and name, plus either an add button or a success marker, depending on whether
 * the code is already in selectedCodes. Tapping add runs an AddStockClickListener. It adds the
 * code to the shared set and swaps the button for the marker, unless the set size already equals
 * maxSelectNum.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.SearchStockInfo;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.List;
import java.util.Set;

public class SelectedStockAdapter extends BaseAdapter {
	private static final String TAG = SelectedStockAdapter.class
			.getSimpleName();
	private Context context;
	/**
	 * The caller's own set, changed in place by the click listener, so the caller sees added codes
	 * without any callback.
	 */
	private Set<String> selectedCodes;
	protected List<SearchStockInfo> items;
	protected LayoutInflater inflater;
	/**
	 * Compared with the set size for equality before each add.
	 */
	private int maxSelectNum;

	public SelectedStockAdapter(Context context, List<SearchStockInfo> data,
			Set<String> selectedItems, int maxSelectNum) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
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
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public int getViewTypeCount() {
		// Every row uses the same layout, so one view type is enough for recycling.
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		SelectedStockViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new SelectedStockViewHolder();
			convertView = inflater.inflate(R.layout.list_item_selected_stock,
					null);
			viewHolder.codeView = (TextView) convertView
					.findViewById(R.id.stock_code);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.stock_name);
			viewHolder.addButton = convertView.findViewById(R.id.stock_add);
			viewHolder.succeedView = convertView.findViewById(R.id.stock_add_succeed);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectedStockViewHolder) convertView.getTag();
		}

		SearchStockInfo item = (SearchStockInfo) getItem(position);

		if (null != item) {
			String stockCode = item.getCode();
			viewHolder.codeView.setText(stockCode);
			viewHolder.nameView.setText(item.getName());
			
			if (null != item) {
				// Codes already in the set show the marker with no button. Otherwise a new
				// listener is attached on each bind, so it carries this row's code and marker view
				// rather than those of a row that used the view before.
				if(selectedCodes.contains(stockCode)){
					//这个股票已经添加到基金的详情了
					viewHolder.addButton.setVisibility(View.GONE);
					viewHolder.succeedView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.addButton.setVisibility(View.VISIBLE);
					viewHolder.succeedView.setVisibility(View.GONE);
					viewHolder.addButton.setOnClickListener(new AddStockClickListener(item.getCode(), viewHolder.succeedView));
				}
			}
		}
		return convertView;
	}

	/**
	 * Each instance holds one stock code and the marker view of the row it was attached to.
	 */
	class AddStockClickListener implements View.OnClickListener{
		private String stockCode;
		private View promptView;
		
		public AddStockClickListener(String stockCode, View promptView){
			this.stockCode = stockCode;
			this.promptView = promptView;
		}
		@Override
		public void onClick(View v) {
			// When the size equals the limit, the row is left unchanged and a fixed toast message
			// is shown.
			if(selectedCodes.size() == maxSelectNum){
				ToastUtil.show(context, "抱歉，每个基金最多能添加20只股票");
			} else {
				// 显示添加成功
				v.setVisibility(View.GONE);
				promptView.setVisibility(View.VISIBLE);
				// The set ignores a code it already holds, so its size grows only for a new code.
				selectedCodes.add(this.stockCode);
			}
		}
		
	}
	/**
	 * Kept as the row's tag so recycled rows skip the view lookups.
	 */
	private class SelectedStockViewHolder {
		TextView nameView;
		TextView codeView;
		View addButton;
		View succeedView;
	}
}
