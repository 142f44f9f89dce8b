/*
 * Binds stock search results to rows that show code and name, plus an add-to-favorites button
 * whose state depends on adapterType and on whether the stock is already added. Rows are recycled
 * with a holder kept in the tag. A click on the add button goes through AddStockClickListener to
 * the OnAddStockListener given to setListener, carrying the row position.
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

import java.util.List;

/**
 * 股票搜索列表Adapter
 */
public class SearchStockAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * The caller's list is held directly, so changes to it show after notifyDataSetChanged.
	 */
	protected List<SearchStockInfo> items;
	
	protected OnAddStockListener listener;
	
	public void setListener(OnAddStockListener listener) {
		this.listener = listener;
	}

	/**
	 * A value of 0 hides the add controls on every row, and any other value turns them on. The
	 * constructor sets 0, so setAdapterType must be called to show them.
	 */
	protected int adapterType;
	
	public SearchStockAdapter(Context context,List<SearchStockInfo> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = data;

		setAdapterType(0);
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		SearchStockViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new SearchStockViewHolder();
			convertView = inflater.inflate(R.layout.list_item_search_stock, null);
			viewHolder.code = (TextView) convertView.findViewById(R.id.stock_code);
			viewHolder.name = (TextView) convertView.findViewById(R.id.stock_name);
			viewHolder.addButton = convertView.findViewById(R.id.stock_add);
			viewHolder.addSucceedIcon = convertView.findViewById(R.id.stock_add_succeed);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchStockViewHolder) convertView.getTag();
		}
		SearchStockInfo item = (SearchStockInfo) getItem(position);
		if(item != null) {
			// With type 0 neither add view shows. Otherwise an added stock shows the succeed icon
			// and a stock not yet added shows the button.
			if(adapterType == 0){
				viewHolder.addButton.setVisibility(View.GONE);
				viewHolder.addSucceedIcon.setVisibility(View.GONE);
			} else{
				if(item != null){
					// 检查是否添加进入自选股，处理添加按钮（是否需要显示）
					if(item.isAdded()){
						viewHolder.addButton.setVisibility(View.GONE);
						viewHolder.addSucceedIcon.setVisibility(View.VISIBLE);
					} else{
						// A new listener is made on each bind so that a click reports the position
						// this row holds now.
						viewHolder.addButton.setVisibility(View.VISIBLE);
						viewHolder.addSucceedIcon.setVisibility(View.GONE);
						// 为添加到自选股按钮，添加单击事件监听器
						viewHolder.addButton.setOnClickListener(new AddStockClickListener(position));
					}
				}
				
			}
			viewHolder.code.setText(item.getCode());
			viewHolder.name.setText(item.getName());
		}
		return convertView;
	}

	public void setAdapterType(int adapter) {
		adapterType = adapter;
	}

	/**
	 * 将股票添加到自选股的按钮
	 * 
	 */
	class AddStockClickListener implements View.OnClickListener {

		private int position;
		
		public AddStockClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A click with no listener set does nothing.
			if(listener != null) 
				listener.onAddClick(position);
		}

        
    }
	
	private class SearchStockViewHolder {
		TextView code;
		TextView name;
		View addButton;
		View addSucceedIcon;
	}

	public static interface OnAddStockListener {
		public void onAddClick(int position);
	}
	
}
