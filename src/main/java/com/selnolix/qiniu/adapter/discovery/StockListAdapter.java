/*
 * Shows a header row followed by one row per MarginBalanceRankItem. getCount adds the header only
 * when data exists, getItem shifts positions by one, and two view types keep header and data views
 * apart for recycling. Each data row shows the item's value text and, when trade info is present,
 * the stock name, code, price and percent. A suspended stock hides the percent and shows a
 * suspended label with a black price. Otherwise the percent is shown and both percent and price
 * are colored from the rise info.
 */
package com.selnolix.qiniu.adapter.discovery;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.ranking.MarginBalanceRankItem;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

public class StockListAdapter extends BaseAdapter{
	
    private Context context;
    private List<MarginBalanceRankItem> items;
    private LayoutInflater inflater;

    public StockListAdapter(Context context, List<MarginBalanceRankItem> data) {
    	
        this.context = context;
        this.items = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With no items the list has zero rows, so the header is omitted; 5 items produce 6 rows.
        int len = items.size();

        if (len > 0)
            len++;

        return len;
    }

    @Override
    public Object getItem(int position) {

        // Position 0 maps to null for the header; position 1 is items.get(0).
        return position > 0 ? items.get(position - 1) : null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView only passes back a recycled view of the same type, so the type 1 branch can
        // read its StockViewHolder from the tag.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        StockViewHolder viewHolder = null;

        int type = getItemViewType(position);

        switch (type) {
            case 0:
                if (view == null) {
                    // The header layout binds nothing, so a recycled header needs no update.
                    view = inflater.inflate(R.layout.list_header_drrzjmre, null);
                }
                break;

            case 1:
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_drrzjmre, null);
                    viewHolder = new StockViewHolder();
                    viewHolder.stockName = (TextView) view.findViewById(R.id.stock_name);
                    viewHolder.stockCode = (TextView) view.findViewById(R.id.stock_code);
                    viewHolder.stockPercent = (StockTextView) view.findViewById(R.id.stock_percent);
                    viewHolder.stockPrice = (StockTextView) view.findViewById(R.id.stock_price);
                    viewHolder.rzrqPercent = (TextView) view.findViewById(R.id.stock_rzrq_percent);
                    viewHolder.suspendedLabel = (TextView) view.findViewById(R.id.stock_trade_suspended);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (StockViewHolder) view.getTag();
                }
                MarginBalanceRankItem stockItem = (MarginBalanceRankItem) getItem(position);
                

                if (stockItem != null) {
                    // Set whether or not trade info is present; only the remaining fields depend
                    // on it.
                    viewHolder.rzrqPercent.setText(stockItem.getValueText());

                	StockTradeInfo tradeInfo = stockItem.getTradeInfo();
                	if(tradeInfo != null){
                		 viewHolder.stockName.setText(tradeInfo.getName());
                         viewHolder.stockCode.setText(tradeInfo.getCode());
                         viewHolder.stockPrice.setText(tradeInfo.getPrice());
                         viewHolder.stockPercent.setText(tradeInfo.getPercent());

                         // Both branches set the visibility of the percent and of the suspended
                         // label, since a recycled row may come from a stock in the other state.
                         if(tradeInfo.isSuspended()) {
                             viewHolder.stockPercent.setVisibility(View.GONE);
                             viewHolder.suspendedLabel.setVisibility(View.VISIBLE);
                             viewHolder.stockPrice.setTextColor(Color.BLACK);
                         } else {
                             viewHolder.stockPercent.setVisibility(View.VISIBLE);
                             viewHolder.suspendedLabel.setVisibility(View.GONE);
                             viewHolder.stockPercent.setRiseInfo(tradeInfo.getRiseInfo());
                             viewHolder.stockPrice.setRiseInfo(tradeInfo.getRiseInfo());
                         }

                	}
                	 
                }

                break;
        }
        return view;
    }

    class StockViewHolder {
        TextView stockName;
        TextView stockCode;
        StockTextView stockPercent;
        StockTextView stockPrice;
        TextView rzrqPercent;
        
        TextView suspendedLabel;
    }

}
