/*
 * Lists ConceptRankItem entries beneath a single header row. getCount adds the header only for a
 * non-empty list, and getItem shifts positions down by one so position 0 yields null. The two view
 * types let the list recycle header and data views separately. Data rows hold only a name and a
 * StockTextView, cached in a ViewHolder tag, and show the item's name, percent text and trend.
 */
package com.selnolix.qiniu.adapter.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.ranking.ConceptRankItem;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

public class TodayHotTopicAdapter extends BaseAdapter {
    private Context context;
    private List<ConceptRankItem> items;
    private LayoutInflater inflater;

    public TodayHotTopicAdapter(Context context, List<ConceptRankItem> data) {
        this.context = context;
        this.items = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // 0 items give 0 rows and no header; 4 items give 5 rows.
        int len = items.size();

        if (len > 0)
            len++;

        return len;
    }

    @Override
    public Object getItem(int position) {

        // Position 3 reads items.get(2); the header position gives null.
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
        // Recycling is per type, so case 1 only receives views that carry a ViewHolder tag.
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
                    view = inflater.inflate(R.layout.list_discovery_topic_stock_taday_hot_info, null);
                }
                break;

            case 1:
                if (view == null) {
                    view = inflater.inflate(R.layout.list_discovery_today_hot_detail, null);
                    viewHolder = new ViewHolder();
                    viewHolder.topicName = (TextView) view.findViewById(R.id.topic_name);
                    viewHolder.stockPercent = (StockTextView) view.findViewById(R.id.stock_percent);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                // Rebound on every call so recycled rows lose the previous item's values.
                ConceptRankItem todayTopic = (ConceptRankItem) getItem(position);
                if (todayTopic != null) {
                    viewHolder.topicName.setText(todayTopic.getName());
                    viewHolder.stockPercent.setText(todayTopic.getPercentText());
                    viewHolder.stockPercent.setRiseInfo(todayTopic.getTrend());
                }

                break;
        }
        return view;
    }

    class ViewHolder {
        TextView topicName;
        StockTextView stockPercent;
    }

}
