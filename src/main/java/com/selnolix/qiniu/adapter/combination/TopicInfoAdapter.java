/*
 * Feeds a list with a fixed header row followed by one row per TopicInfo, showing the topic name
 * and a percent coloured by its rise info. Row 0 is the header, and row n binds items.get(n - 1).
 * getItemViewType picks the header or topic layout, and getView binds topic rows through a
 * TopicViewHolder cached as the view tag.
 */
package com.selnolix.qiniu.adapter.combination;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.topic.TopicInfo;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

public class TopicInfoAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    private List<TopicInfo> items;
    private Context context;
    
    public TopicInfoAdapter(Context context, List<TopicInfo> data) 
    {
        super();
        this.context = context;
        this.items = data;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Adds the header row only when topics exist, so an empty list shows nothing. For example, 4
     * topics give 5 rows.
     */
    public int getCount() {
        int len = items.size();
        if (len > 0) {
            len++;
        }
        return len;
    }

    /**
     * Position 0 is the header and yields null. Later positions shift down by one, so position 2
     * returns the second topic.
     */
    public Object getItem(int position) {
        return position > 0 ? items.get(position - 1) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 这里两种view--标题type及主题type
     */
    @Override 
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The header is type 0 and topics are type 1, kept below the count of 2 so the ListView can
     * recycle each type separately.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
        case 0:
            // The header has no data, so a recycled header view is returned unchanged.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_header_combination_selected_topic_info, null);
            }
            break;

        case 1:
            TopicViewHolder itemHolder;
            // The topic name and percent views are looked up once per inflated row and reused
            // through the holder tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_combination_selected_topic_info, null);
                itemHolder = new TopicViewHolder();
                itemHolder.topicNameView = (TextView) convertView.findViewById(R.id.topic_name);
                itemHolder.percentView = (StockTextView) convertView.findViewById(R.id.stock_percent);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (TopicViewHolder) convertView.getTag();
            }
            TopicInfo item = (TopicInfo) getItem(position);
            // getItem returns null only at position 0, which takes the header branch, so topic
            // rows always bind data.
            if (item != null) {
                itemHolder.topicNameView.setText(item.getName());
                // The percent text and its rise-based colouring are both set on every bind, so a
                // recycled row shows this topic's values.
                itemHolder.percentView.setText(item.getPercentText());
                itemHolder.percentView.setRiseInfo(item.getRiseInfo());
            }
            break;

        default:
            break;
        }

        return convertView;
    }

    /**
     * Caches a topic row's name and percent views between binds.
     */
    class TopicViewHolder {
        TextView topicNameView;
        StockTextView percentView;
    }
    
}
