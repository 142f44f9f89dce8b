/*
 * Lists stock search results, each row showing the code and name. In type 0, which the constructor
 * sets, both add controls are hidden; any other type shows either an add button or an "added"
 * marker, depending on the item's isAdded. Clicking add passes the row position to the
 * OnAddClickListener.
 */
package com.selnolix.qiniu.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.SearchStockInfo;

import java.util.List;

public class PrepareSearchStockAdapter extends BaseAdapter{
	protected Context context;
	protected LayoutInflater inflater;
	protected List<SearchStockInfo> data;
	private int adapterType;
	protected OnAddClickListener addClickListener;
	
	public void setOnAddClickListener(OnAddClickListener listener){
		this.addClickListener = listener;
	}
	
	public PrepareSearchStockAdapter(Context context, List<SearchStockInfo> data){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		// Starts in type 0, so the add controls stay hidden until setAdapterType is called with
		// another value.
		setAdapterType(0);
	}

	@Override
	public int getCount() {
		// data must not be null, since its size is read directly.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		PrepareStockHolder viewHolder;
        if (convertView == null) {
        	viewHolder = new PrepareStockHolder();
			convertView = inflater.inflate(R.layout.list_item_prepare_search_stock, null);
			viewHolder.codeView = (TextView) convertView.findViewById(R.id.stock_code);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.stock_name);
			viewHolder.addButton = convertView.findViewById(R.id.stock_add);
			viewHolder.addedView = convertView.findViewById(R.id.stock_add_succeed);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PrepareStockHolder) convertView.getTag();
		}
        
        SearchStockInfo item = (SearchStockInfo) getItem(position);
        if(adapterType == 0){
        	viewHolder.addButton.setVisibility(View.GONE);
        	viewHolder.addedView.setVisibility(View.GONE);
        }else{
            if (item != null) {
            	if(item.isAdded()){
            		viewHolder.addButton.setVisibility(View.GONE);
                	viewHolder.addedView.setVisibility(View.VISIBLE);
            	}else{
            		viewHolder.addButton.setVisibility(View.VISIBLE);
            		viewHolder.addedView.setVisibility(View.GONE);
            		// A new listener is attached on each bind, so a recycled row reports its
            		// current position rather than the one it had when first inflated.
            		viewHolder.addButton.setOnClickListener(new ItemAddClickListener(position));
            	}
    		}
        }
        viewHolder.codeView.setText(item.getCode());
        viewHolder.nameView.setText(item.getName());
		
		return convertView;
	}
	
	public void setAdapterType(int adapterType){
		this.adapterType = adapterType;
	}
	
	
	private class PrepareStockHolder {
		TextView codeView;
		TextView nameView;
		View addButton;
		View addedView;
	}
	
	/**
	 * Holds the position from bind time; if the data changes without a rebind, it may point at a
	 * different item.
	 */
	class ItemAddClickListener implements View.OnClickListener{
		private int position = 0;
		public ItemAddClickListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Without a listener the click is ignored.
			if(addClickListener != null){
				addClickListener.onAddClick(position);
			}
		}
	}
	
	public interface OnAddClickListener{
		public void onAddClick(int position);
	}

}
