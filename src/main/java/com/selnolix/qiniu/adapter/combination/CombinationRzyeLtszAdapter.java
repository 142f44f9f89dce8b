/*
 * Feeds a list with one fixed header row followed by one row per MarginRatioRankEntry, each stock
 * row showing name, code, price, change percent, the entry's percent text and an add button. Row 0
 * is the header, and row n binds items.get(n - 1). getItemViewType selects the header or row
 * layout, and getView fills rows through an ItemViewHolder kept as the view tag. The caller's
 * selectedCodes set is shared by reference. Binding reads it to show the add button or the added
 * marker, and AddStockClickListener adds codes to it until its size reaches maxSelectNum.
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
import com.selnolix.qiniu.ranking.MarginRatioRankEntry;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;
import java.util.Set;

public class CombinationRzyeLtszAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<MarginRatioRankEntry> items;

    /**
     * The caller's set, not a copy. Rows read it on each bind, and add clicks insert into it, so
     * the caller observes the selection directly.
     */
    private Set<String> selectedCodes;
    
    /**
     * Once selectedCodes holds exactly this many codes, add clicks are turned away with a toast.
     */
    private int maxSelectNum;
    
    private Context context;
    
    public CombinationRzyeLtszAdapter(Context context, List<MarginRatioRankEntry> data, Set<String> selectedItems
            , int maxSelectNum) {
        super();
        this.context = context;
        this.items = data;
        this.inflater = LayoutInflater.from(context);
        this.selectedCodes = selectedItems;
        this.maxSelectNum  = maxSelectNum;
    }

    /**
     * An empty list returns 0, so no header appears without data. Otherwise one row is added for
     * the header; for example, 3 entries give 4 rows.
     */
    public int getCount() {
        int len = items.size();
        if (len > 0) {
            len++;
        }
        return len;
    }

    /**
     * Position 0 is the header and returns null. Other positions are offset by one, so position 1
     * returns the first entry.
     */
    public Object getItem(int position) {
        return position > 0 ? items.get(position - 1) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 这里两种view--标题type及选股type
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The header gets type 0 and every other position type 1. The ListView keeps separate recycle
     * pools by this value, which must stay below the count of 2.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because recycling follows this type, convertView in each branch already matches that
        // branch's layout.
        int type = getItemViewType(position);
        switch (type) {
        case 0:
            // Nothing is bound to the header, so an existing view is reused as is.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_header_combination_selected_rzye_ltsz, null);
            }
            break;

        case 1:
            ItemViewHolder itemHolder;
            // A newly inflated row gets its child views resolved once and stored in a holder tag
            // for later reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_combination_selected_rzye_ltsz, null);
                itemHolder = new ItemViewHolder();
                itemHolder.nameView = (TextView) convertView.findViewById(R.id.stock_name);
                itemHolder.codeView = (TextView) convertView.findViewById(R.id.stock_code);
                itemHolder.percentView = (StockTextView) convertView.findViewById(R.id.stock_percent);
                itemHolder.priceView = (StockTextView) convertView.findViewById(R.id.stock_price);
                itemHolder.rzrqPercentView = (TextView) convertView.findViewById(R.id.stock_rzrq_percent);
                itemHolder.suspendedView = (TextView) convertView.findViewById(R.id.stock_trade_suspended);
                itemHolder.addButton = convertView.findViewById(R.id.stock_add);
                itemHolder.addSucceedView = convertView.findViewById(R.id.stock_add_succeed);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemViewHolder) convertView.getTag();
            }
            // Positions reaching this branch are at least 1, so getItem returns a real entry here.
            MarginRatioRankEntry item = (MarginRatioRankEntry) getItem(position);
            itemHolder.rzrqPercentView.setText(item.getPercentText());
            if (item != null) {
                StockTradeInfo tradeInfo = item.getTradeInfo();
                if (tradeInfo != null) {
                    String stockCode = tradeInfo.getCode();
                    itemHolder.nameView.setText(tradeInfo.getName());
                    itemHolder.codeView.setText(stockCode);
                    itemHolder.priceView.setText(tradeInfo.getPrice());
                    itemHolder.percentView.setText(tradeInfo.getPercent());
                    // Suspended stocks swap the change percent for the suspended label and use a
                    // black price. Active stocks show the percent and colour both price and
                    // percent from the rise info.
                    if (tradeInfo.isSuspended()) {
                        itemHolder.percentView.setVisibility(View.GONE);
                        itemHolder.suspendedView.setVisibility(View.VISIBLE);
                        itemHolder.priceView.setTextColor(Color.BLACK);      
                    } else {
                        itemHolder.percentView.setVisibility(View.VISIBLE);
                        itemHolder.suspendedView.setVisibility(View.GONE);
                        itemHolder.percentView.setRiseInfo(tradeInfo.getRiseInfo());
                        itemHolder.priceView.setRiseInfo(tradeInfo.getRiseInfo());
                    }
                    
                    if (item != null) {
                        // Both visibilities are reset on every bind, since a recycled row may have
                        // been showing a different stock's added state.
                        if (selectedCodes.contains(stockCode)) {
                            itemHolder.addButton.setVisibility(View.GONE);
                            itemHolder.addSucceedView.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.addButton.setVisibility(View.VISIBLE);
                            itemHolder.addSucceedView.setVisibility(View.GONE);
                            // The listener is replaced on each bind so it carries this row's code
                            // and marker view, not those of the row the view was recycled from.
                            itemHolder.addButton.setOnClickListener(new AddStockClickListener(
                                    tradeInfo.getCode(), itemHolder.addSucceedView));
                        }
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
     * Click handler for a row's add button, bound to one stock code and the marker view that
     * replaces the button after adding.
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
            // At the limit, only a toast is shown and nothing changes. Below it, the clicked
            // button is hidden, the marker shown and the code recorded. For example, with a limit
            // of 20, the 21st distinct add click shows the toast.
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
     * Caches one stock row's child views. rzrqPercentView shows the entry's own percent text,
     * while percentView shows the stock's change percent.
     */
    class ItemViewHolder {
        TextView rzrqPercentView;
        TextView nameView;
        StockTextView percentView;
        StockTextView priceView;
        TextView codeView;
        TextView suspendedView;
        View addButton;
        View addSucceedView;
    }
    
}
