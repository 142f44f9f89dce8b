/*
 * Flattens a list of CombinationIndustry objects into one list: each industry contributes a bar
 * row, then one row per held StockPosition. getCount, getItemViewType and getItem all walk the
 * industries in order, subtracting each group's size (stock count plus one) until the position
 * falls inside a group. Offset 0 in a group is the industry bar, type 0; offsets from 1 up are
 * stocks, type 1. getView relies on the type and item lookups agreeing, so the layout it picks
 * always matches the object it casts.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.history.CombinationIndustry;
import com.selnolix.qiniu.model.history.StockPosition;

import java.util.ArrayList;

/**
 * 包含行业头以及行业下的股票数据
 */
public class IndustryHoldersAdapter extends BaseAdapter {

    /**
     * A null list is handled by every lookup and gives zero rows.
     */
    private ArrayList<CombinationIndustry> industries;
    private LayoutInflater inflater;
    private Context context;
    
    public IndustryHoldersAdapter(ArrayList<CombinationIndustry> data, Context context) {
        this.industries = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    // 0 - bar, 1 - item group
    @Override
    public int getItemViewType(int pos) {
        // Defaults to 0, so a position past the end is reported as a bar row.
        int type = 0;
        if (industries != null) {
            for (CombinationIndustry ind: industries) {
                // 1 - bar 
                int subCount = ind.getStocks().size() + 1;
                // For example, with industry A holding 2 stocks and B holding 3, position 4 first
                // skips A's group of 3, leaving offset 1 in B. That offset is type 1, B's first
                // stock.
                if (pos < subCount) {
                    if (pos != 0) {
                        type = 1;
                    }
                    break;
                } else {
                    // skip this industry's bar and stocks
                    pos -= subCount;
                }
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Sums each industry's stocks plus one bar row. For example, groups of 2 and 3 stocks give
        // 3 + 4 = 7 rows.
        int c = 0;
        if (industries != null) {
            for (CombinationIndustry ind: industries) {
                // 1 - bar
                c += ind.getStocks().size() + 1;
            }
        }
        return c;
    }

    @Override
    public Object getItem(int pos) {
        // Uses the same walk as getItemViewType. For example, position 3 lands at offset 0 in the
        // second group of the example above and returns that industry itself.
        if (industries != null) {
            for (CombinationIndustry ind: industries) {
                // 1 - bar 
                int subCount = ind.getStocks().size() + 1;
                if (pos < subCount) {
                    if (pos == 0) {
                        return ind;
                    } else {
                        return ind.getStocks().get(pos - 1);
                    }
                } else {
                    // skip this industry's bar and stocks
                    pos -= subCount;
                }
            }
        }
        // Reached only when the position is past the last group, so getView then leaves the
        // recycled or new view unbound.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType and getItem each walk the industries from the start, so binding one row
        // costs two passes over the groups before their offset is reached.
        int type = getItemViewType(position);
        switch (type) {
        case 0:
            IndustryViewHolder titleViewHolder;
            // The holder is stored as the tag before the child lookups. The lookups then fill the
            // same object, so the tag still sees them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_adjust_industry, null);
                titleViewHolder = new IndustryViewHolder();
                convertView.setTag(titleViewHolder);
                titleViewHolder.percentView = (TextView) convertView.findViewById(R.id.tv_percent);
                titleViewHolder.industryNameView = (TextView) convertView.findViewById(R.id.tv_industry);
            } else {
                titleViewHolder = (IndustryViewHolder) convertView.getTag();
            }
            CombinationIndustry industry = (CombinationIndustry) getItem(position);
            // Null only for positions past the end. In that case the bar view keeps whatever text
            // it had.
            if (industry != null) {
                titleViewHolder.percentView.setText(industry.getPercentText());
                titleViewHolder.industryNameView.setText(industry.getName());
            }
            break;
        case 1:
            HoldStockViewHolder stockViewHolder;
            // Stock rows use their own layout and holder. The ListView recycles them separately
            // from bars because getViewTypeCount() reports 2.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_current_holders_stock, null);
                stockViewHolder = new HoldStockViewHolder();
                convertView.setTag(stockViewHolder);
                stockViewHolder.codeView = (TextView) convertView.findViewById(R.id.tv_stock_code);
                stockViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_stock_name);
                stockViewHolder.curPriceView = (TextView) convertView.findViewById(R.id.tv_cur_price);
                stockViewHolder.holdPriceView = (TextView) convertView.findViewById(R.id.tv_hold_price);
                stockViewHolder.holdPercentView = (TextView) convertView.findViewById(R.id.tv_hold_percent);
            } else {
                stockViewHolder = (HoldStockViewHolder) convertView.getTag();
            }
            // Type 1 positions are always a group offset of 1 or more, so getItem returns a
            // StockPosition here.
            StockPosition holdStock = (StockPosition) getItem(position);
            if (holdStock != null) {
                stockViewHolder.nameView.setText(holdStock.getStockName());
                stockViewHolder.codeView.setText(holdStock.getStockCode());
                stockViewHolder.curPriceView.setText(holdStock.getCurrentPriceText());
                stockViewHolder.holdPriceView.setText(holdStock.getHoldPriceText());
                stockViewHolder.holdPercentView.setText(holdStock.getHoldPercentText());
            }
            break;
        default:
            break;
        }
        return convertView;
    }

    /**
     * Caches a bar row's industry name and percent views.
     */
    class IndustryViewHolder {
        TextView industryNameView;
        TextView percentView;
    }

    /**
     * Caches a stock row's views for name, code, current price, hold price and hold percent.
     */
    class HoldStockViewHolder {
        TextView nameView;
        TextView codeView;
        TextView curPriceView;
        TextView holdPriceView;
        TextView holdPercentView;
    }

}
