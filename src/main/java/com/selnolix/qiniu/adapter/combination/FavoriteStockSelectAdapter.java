/*
 * Lists StockTradeInfo rows with no header, each showing name, code, price and change percent,
 * plus an add button. Every position uses the single view type 0, and getView binds rows through
 * an ItemViewHolder cached as the view's tag. The caller's selectedCodes set is shared. Binding
 * reads it to choose between the add button and the added marker, and AddStockClickListener
 * inserts codes into it until its size reaches maxSelectNum.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;
import java.util.Set;

public class FavoriteStockSelectAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<StockTradeInfo> items;
    /**
     * Shared by reference with the caller. Add clicks write to it, and each bind reads from it.
     */
    private Set<String> selectedCodes;
    /**
     * Add clicks are turned down with a toast once selectedCodes holds exactly this many codes.
     */
    private int maxSelectNum;
    private Context context;
    
    public FavoriteStockSelectAdapter(Context context, List<StockTradeInfo> data, Set<String> selectedItems
            , int maxSelectNum) 
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context); 
        this.items = data;
        this.selectedCodes = selectedItems;
        this.maxSelectNum  = maxSelectNum;
    }
    
    /**
     * One row per stock with no header, so positions map directly onto list indexes.
     */
    public int getCount() {
        int dataLen = items.size();
        return dataLen;
    }

    /**
     * Positions index the list directly; for example, position 0 is the first stock.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Every row shares one layout, so the type is always 0, matching the single type reported by
     * getViewTypeCount().
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Returns 1 through ViewTypeCounter, so the ListView keeps a single recycle pool for all
        // rows.
        return ViewTypeCounter.count();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        switch (type) {
        case 0:
            ItemViewHolder itemHolder;
            // Child views are found once when a row is inflated and kept in the holder tag, so a
            // recycled row is rebound without new lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_topic_stock_favorite_select, null);
                itemHolder = new ItemViewHolder();
                itemHolder.nameView = (TextView) convertView.findViewById(R.id.stock_name);
                itemHolder.codeView = (TextView) convertView.findViewById(R.id.stock_code);
                itemHolder.priceView = (StockTextView) convertView.findViewById(R.id.stock_price);
                itemHolder.percentView = (StockTextView) convertView.findViewById(R.id.stock_percent);
                itemHolder.suspendedView = (TextView) convertView.findViewById(R.id.stock_trade_suspended);
                itemHolder.addButton = convertView.findViewById(R.id.stock_add);
                itemHolder.addSucceedView = convertView.findViewById(R.id.stock_add_succeed);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemViewHolder) convertView.getTag();
            }
            StockTradeInfo item = (StockTradeInfo) getItem(position);
            if (item != null) {
                String stockCode = item.getCode();
                itemHolder.codeView.setText(stockCode);
                itemHolder.nameView.setText(item.getName());
                // A suspended stock shows the suspended label instead of the percent and has a
                // black price. Otherwise the rise info sets the colours of both price and percent.
                if (item.isSuspended()) {
                    itemHolder.percentView.setVisibility(View.GONE);
                    itemHolder.suspendedView.setVisibility(View.VISIBLE);
                    itemHolder.priceView.setTextColor(Color.BLACK);      
                } else {
                    itemHolder.percentView.setVisibility(View.VISIBLE);
                    itemHolder.suspendedView.setVisibility(View.GONE);
                    itemHolder.percentView.setRiseInfo(item.getRiseInfo());
                    itemHolder.priceView.setRiseInfo(item.getRiseInfo());
                }
                // The price and percent texts are written after the visibility and colour choice,
                // for both suspended and active stocks.
                itemHolder.priceView.setText(item.getPrice());
                itemHolder.percentView.setText(item.getPercent());
                
                if (item != null) {
                    // Since rows are recycled, the button and marker visibilities are reset on
                    // every bind so a reused row reflects this stock's selection.
                    if (selectedCodes.contains(stockCode)) {
                        itemHolder.addButton.setVisibility(View.GONE);
                        itemHolder.addSucceedView.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.addButton.setVisibility(View.VISIBLE);
                        itemHolder.addSucceedView.setVisibility(View.GONE);
                        // A new listener per bind ties the button to this stock's code and this
                        // row's marker view.
                        itemHolder.addButton.setOnClickListener(new AddStockClickListener(
                                item.getCode(), itemHolder.addSucceedView));
                    }
                }
            }
            break;    
        default:
            break;
        }
        
        return convertView;

    }
    
    /**
     * Add button handler carrying the stock code to record and the marker view to reveal.
     */
    class AddStockClickListener implements View.OnClickListener {
        private String stockCode;
        private View promptView;
        
        public AddStockClickListener(String stockCode, View promptView) {
            this.stockCode = stockCode;
            this.promptView = promptView;
        }

        @Override
        public void onClick(View v) {
            // At maxSelectNum selected codes, only the toast appears. Otherwise the button is
            // hidden, the marker shown and the code added. For example, with a limit of 20 and 20
            // codes selected, no further code is added.
            if (selectedCodes.size() == maxSelectNum) {
                ToastUtil.show(context, "抱歉，每个基金最多能添加20只股票");
            } else {
                v.setVisibility(View.GONE);
                promptView.setVisibility(View.VISIBLE);
                selectedCodes.add(stockCode);                
            }
        }
    }
    
    /**
     * Supplies the view-type count used by getViewTypeCount(). It returns 1, matching the single
     * type from getItemViewType.
     */
    private static class ViewTypeCounter
    {
        public static int count()
        {
            return 1;
        }
    }
    
    /**
     * Caches one row's child views between binds, so recycled rows skip findViewById.
     */
    class ItemViewHolder {
        TextView nameView;
        TextView codeView;
        StockTextView priceView;
        StockTextView percentView;
        TextView suspendedView;
        View addButton;
        View addSucceedView;
    }

}
