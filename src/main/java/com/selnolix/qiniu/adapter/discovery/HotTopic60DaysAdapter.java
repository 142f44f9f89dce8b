/*
 * Shows a header row and then one row per IndustryRankRecord. getCount counts the header only for
 * a non-empty list, and getItem offsets positions by one so the header maps to null. The two view
 * types let header and data views be recycled separately. Each data row holds its widgets in a
 * ViewHolder tag and is refilled with the record's name, percent text and trend.
 */
package com.selnolix.qiniu.adapter.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.ranking.IndustryRankRecord;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

/**
 * 60日内热门股票
 */
public class HotTopic60DaysAdapter extends BaseAdapter {
	
    private Context context;
    private List<IndustryRankRecord> items;
    private LayoutInflater inflater;

    public HotTopic60DaysAdapter(Context context, List<IndustryRankRecord> data) {
        this.context = context;
        this.items = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Zero records produce zero rows with no header; 2 records produce 3 rows.
        int len = items.size();

        if (len > 0)
            len++;

        return len;
    }

    @Override
    public Object getItem(int position) {

        // Position 0 is the header and yields null; position 3 reads items.get(2).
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
        // ListView recycles views per type, so case 1 in getView only gets views tagged with a
        // ViewHolder.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;

        int type = getItemViewType(position);

        switch (type) {
            case 0:
                if (view == null) {
                    view = inflater.inflate(R.layout.list_discovery_topic_stock_60days_hot_info, null);
                }
                break;

            case 1:
                if (view == null) {
                    view = inflater.inflate(R.layout.list_discovery_60days_hot_detail, null);
                    viewHolder = new ViewHolder();
                    viewHolder.topicName = (TextView) view.findViewById(R.id.topic_name);
                    viewHolder.stockCode = (TextView) view.findViewById(R.id.stock_code);
                    viewHolder.stockPercent = (StockTextView) view.findViewById(R.id.stock_percent);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                // Filled on every call, including recycled views, so stale text from an earlier
                // record is overwritten.
                IndustryRankRecord topicInfo = (IndustryRankRecord) getItem(position);
                if (topicInfo != null) {
                    viewHolder.topicName.setText(topicInfo.getName());
                    viewHolder.stockPercent.setText(topicInfo.getPercentText());
                    viewHolder.stockPercent.setRiseInfo(topicInfo.getTrend());
                }

                break;
        }
        return view;
    }

    class ViewHolder {
        TextView topicName;
        TextView stockCode;
        StockTextView stockPercent;
    }

}
