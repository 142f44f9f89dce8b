/*
 * Shows industries with their percent change and one leading stock, under a single header row.
 * Position 0 is the header, and every other position maps to the industry one index earlier. Two
 * view types keep the recycled header and item layouts apart.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.IndustryData.IndustryInfo;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

public class IndustryInfoAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<IndustryInfo> industries;
    Context context;

    public IndustryInfoAdapter(Context _context, List<IndustryInfo> industryInfoList) {
        context = _context;
        industries = industryInfoList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Adds one row for the header, but only when there is data: three industries give four
        // rows, and an empty list gives none, not a lone header.
        return industries.size() != 0 ? industries.size() + 1 : 0;
    }

    @Override
    public Object getItem(int _position) {
        // Shifts by one past the header: position 1 returns index 0. The header position returns
        // null.
        if (_position > 0) {
            return industries.get(_position - 1);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int _position) {
        return _position;
    }

    static final int ITEM_TYPE_HEADER = 0;
    static final int ITEM_TYPE_COMMON = 1;

    /**
     * Matches the two constants above, so a list only passes a recycled view back to rows of the
     * same type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int _position) {
        return _position == 0 ? ITEM_TYPE_HEADER : ITEM_TYPE_COMMON;
    }

    class IndustryViewHolder {
        TextView industryName;
        TextView stockCode;
        TextView stockName;
        StockTextView percentView;
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        int itemType = getItemViewType(_position);
        switch (itemType) {
            case ITEM_TYPE_HEADER:
                // The header has nothing to bind, so it is inflated once and reused as is.
                if (_convertView == null) {
                    _convertView = inflater.inflate(R.layout.list_header_industry_info, null);
                }
                break;
            case ITEM_TYPE_COMMON:
                IndustryViewHolder viewHolder;
                if (_convertView == null) {
                    _convertView = inflater.inflate(R.layout.list_item_industry_info, null);
                    viewHolder = new IndustryViewHolder();
                    viewHolder.industryName = (TextView)_convertView.findViewById(R.id.industry_name);
                    viewHolder.stockName = (TextView)_convertView.findViewById(R.id.stock_name);
                    viewHolder.stockCode = (TextView)_convertView.findViewById(R.id.stock_code);
                    viewHolder.percentView = (StockTextView)_convertView.findViewById(R.id.stock_percent);
                    _convertView.setTag(viewHolder);
                } else {
                    viewHolder = (IndustryViewHolder)_convertView.getTag();
                }
                IndustryInfo industryInfo = (IndustryInfo)getItem(_position);
                viewHolder.industryName.setText(industryInfo.getIndustryName());
                viewHolder.percentView.setText(industryInfo.getPercent());
                // The rise info is passed to StockTextView along with the percent text.
                viewHolder.percentView.setRiseInfo(industryInfo.getRiseInfo());
                StockTradeInfo stockInfoItem = industryInfo.getStock();
                // Without a stock, the stock name and code are cleared for this row.
                if (null != stockInfoItem) {
                    viewHolder.stockName.setText(stockInfoItem.getName());
                    viewHolder.stockCode.setText(stockInfoItem.getCode());
                } else {
                    viewHolder.stockName.setText("");
                    viewHolder.stockCode.setText("");
                }
                break;
            default:
                break;
        }
        return _convertView;
    }
}
