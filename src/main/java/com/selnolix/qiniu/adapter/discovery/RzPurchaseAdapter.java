/*
 * Shows a ranked list of MarginRatioRankItem entries under one fixed header row in a ListView.
 * Position 0 is the header and position p maps to items[p - 1]. getCount adds one for the header
 * only when the list has entries, so an empty list shows nothing at all. getView binds each item's
 * percent text and its StockTradeInfo quote, switching between the normal and the suspended
 * display.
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
import com.selnolix.qiniu.ranking.MarginRatioRankItem;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

public class RzPurchaseAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference from the constructor.
     */
    private List<MarginRatioRankItem> items;

    public RzPurchaseAdapter(Context context, List<MarginRatioRankItem> data) {
        this.context = context;
        items = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // For example, 5 items give 6 rows, and 0 items give 0 rows with no header.
        int len = items.size();
        if (len > 0) {
            len += 1;
        }
        return len;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header and gives null; position 3 returns items[2].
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
        // Type 0 is the header and type 1 every item row, matching the count of 2 above.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0:
                if (convertView == null) {
                    // The header layout has nothing to bind, so it is inflated once and reused
                    // without a holder.
                    convertView = this.inflater.inflate(R.layout.list_header_discovery_rz_purchase, null);
                }
                break;
            case 1:

                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.list_item_discovery_rz_purchase, null);
                    viewHolder = new ViewHolder();
                    viewHolder.name = (TextView)convertView.findViewById(R.id.stock_name);
                    viewHolder.code = (TextView)convertView.findViewById(R.id.stock_code);
                    viewHolder.percent = (StockTextView)convertView.findViewById(R.id.stock_percent);
                    viewHolder.price = (StockTextView)convertView.findViewById(R.id.stock_price);
                    viewHolder.rzrqPercent = (TextView)convertView.findViewById(R.id.stock_rzrq_percent);
                    viewHolder.suspended = (TextView)convertView.findViewById(R.id.stock_trade_suspended);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder)convertView.getTag();
                }

                MarginRatioRankItem item = (MarginRatioRankItem)getItem(position);
                // The margin percent comes from the item itself and is set whether or not a quote
                // is present.
                viewHolder.rzrqPercent.setText(item.getPercentText());
                if (item != null) {
                    StockTradeInfo stockTradeInfo = item.getTradeInfo();
                    // When the quote is null, the name, code, price and percent views are left
                    // untouched.
                    if (stockTradeInfo != null) {
                        viewHolder.name.setText(stockTradeInfo.getName());
                        viewHolder.code.setText(stockTradeInfo.getCode());
                        viewHolder.price.setText(stockTradeInfo.getPrice());
                        viewHolder.percent.setText(stockTradeInfo.getPercent());
                        // A suspended stock hides the change percent, shows the suspended label
                        // and draws the price in black. An active one shows the percent and colors
                        // both percent and price from the rise info.
                        if (stockTradeInfo.isSuspended()) {
                            viewHolder.percent.setVisibility(View.GONE);
                            viewHolder.suspended.setVisibility(View.VISIBLE);
                            viewHolder.price.setTextColor(Color.BLACK);
                        } else {
                            viewHolder.percent.setVisibility(View.VISIBLE);
                            viewHolder.suspended.setVisibility(View.GONE);
                            viewHolder.percent.setRiseInfo(stockTradeInfo.getRiseInfo());
                            viewHolder.price.setRiseInfo(stockTradeInfo.getRiseInfo());
                        }
                    }
                }
                break;
        }
        return convertView;
    }

    /**
     * Views found once when the row is inflated and kept in its tag.
     */
    class ViewHolder {
        TextView name;
        TextView code;
        TextView rzrqPercent;
        StockTextView percent;
        StockTextView price;
        TextView suspended;
    }

}
