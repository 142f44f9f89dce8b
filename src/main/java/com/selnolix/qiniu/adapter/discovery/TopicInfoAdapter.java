/*
 * Shows a header row followed by one row per TopicInfo. There is one extra row only when the list
 * is non-empty, getItem shifts positions down by one, and two view types let header and data views
 * be recycled apart. Each data row shows the topic name, its percent text colored by the rise
 * info, and the name of the linked stock when the topic carries trade info.
 */
package com.selnolix.qiniu.adapter.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.topic.TopicInfo;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

public class TopicInfoAdapter extends BaseAdapter{
	
    private Context context;
    private List<TopicInfo> items;
    private LayoutInflater inflater;

    public TopicInfoAdapter(Context context, List<TopicInfo> data) {
        this.context = context;
        this.items = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Empty data gives zero rows; 2 topics give 3 rows with the header at 0.
        int len = items.size();

        if (len > 0)
            len++;

        return len;
    }

    @Override
    public Object getItem(int position) {

        // Position 1 is the first topic; the header position yields null.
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
        // Kept in step with getViewTypeCount: ListView recycles per type, so the type 1 branch
        // relies on the ViewHolder tag.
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
                    // The header uses the same layout as the today hot topic list and binds no
                    // data.
                    view = inflater.inflate(R.layout.list_discovery_topic_stock_taday_hot_info, null);
                }
                break;

            case 1:
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_topic_info, null);
                    viewHolder = new ViewHolder();
                    viewHolder.topicName = (TextView) view.findViewById(R.id.topic_name);
                    viewHolder.stockName = (TextView) view.findViewById(R.id.stock_name);
                    viewHolder.stockCode = (TextView) view.findViewById(R.id.stock_code);
                    viewHolder.stockPercent = (StockTextView) view.findViewById(R.id.stock_percent);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                // Read again on every call so a recycled row is refilled for this position.
                TopicInfo topicInfo = (TopicInfo) getItem(position);
                

                if (topicInfo != null) {
                	viewHolder.topicName.setText(topicInfo.getName());
                	viewHolder.stockPercent.setText(topicInfo.getPercentText());
                    viewHolder.stockPercent.setRiseInfo(topicInfo.getRiseInfo());
                    StockTradeInfo tradeInfo = topicInfo.getStockInfo();
                    // Without trade info the stock name is cleared.
                    if(tradeInfo != null){
                    	viewHolder.stockName.setText(tradeInfo.getName());
                    } else {
                    	viewHolder.stockName.setText("");
                    }
                }

                break;
        }
        return view;
    }

    class ViewHolder {
    	TextView topicName;
        TextView stockName;
        TextView stockCode;
        StockTextView stockPercent;
    }

}
