/*
 * Presents MarginRatioRankEntry rows in a ListView behind a single header row. Each row combines
 * the entry's own percent text with the quote in its StockTradeInfo. getCount, getItem and
 * getItemViewType agree on one offset: the header takes position 0 and entry i sits at position i
 * + 1, and an empty list yields no rows, header included. getView inflates the header without
 * binding and fills entry rows through a ViewHolder, showing a suspended label in place of the
 * change percent when the quote is suspended.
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
import com.selnolix.qiniu.ranking.MarginRatioRankEntry;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

public class RzyeLtszAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference, so the count follows the list's size at each call.
     */
    private List<MarginRatioRankEntry> items;

    public RzyeLtszAdapter(Context context, List<MarginRatioRankEntry> data) {
        this.context = context;
        items = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Adds one row for the header when there is data; for example, 3 entries give 4 rows.
        int len = items.size();
        if (len > 0) {
            len += 1;
        }
        return len;
    }

    @Override
    public Object getItem(int position) {
        // The header position yields null; entry rows read index position - 1.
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
        // Two types, so the header and entry layouts are never recycled into each other.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0:
                if (convertView == null) {
                    // The header gets no holder and no data; a recycled header view is returned as
                    // it is.
                    convertView = this.inflater.inflate(R.layout.list_header_rzye_ltsz, null);
                }
                break;
            case 1:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.list_item_rzye_ltsz, null);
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

                MarginRatioRankEntry item = (MarginRatioRankEntry)getItem(position);
                // The percent text comes from the entry itself and is set before any quote field.
                viewHolder.rzrqPercent.setText(item.getPercentText());
                if (item != null) {
                    StockTradeInfo stockTradeInfo = item.getTradeInfo();
                    // A null quote leaves the name, code, price and percent views untouched.
                    if (stockTradeInfo != null) {
                        viewHolder.name.setText(stockTradeInfo.getName());
                        viewHolder.code.setText(stockTradeInfo.getCode());
                        viewHolder.price.setText(stockTradeInfo.getPrice());
                        viewHolder.percent.setText(stockTradeInfo.getPercent());
                        // A suspended quote swaps the percent for the suspended label and paints
                        // the price black. Otherwise the percent is shown again and both views
                        // take their color from the rise info.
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
     * Caches the row's views in its tag so findViewById runs only when the row is first inflated.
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
