/*
 * Lists FavoriteItem entries under a header row, showing the topic each one wraps. getCount adds
 * the header only when there are favorites, getItem shifts positions down by one, and the two view
 * types let header and data views be recycled apart. A data row is filled only when the favorite
 * holds a TopicInfo. It then shows the topic name, the percent text colored by the rise info and,
 * if trade info is present, the linked stock's name.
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
import com.selnolix.qiniu.model.topic.FavoriteItem;
import com.selnolix.qiniu.model.topic.TopicInfo;
import com.selnolix.qiniu.view.StockTextView;

import java.util.List;

public class TopicStockAdapter extends BaseAdapter{
	
    private Context context;
    private List<FavoriteItem> items;
    private LayoutInflater inflater;

    public TopicStockAdapter(Context context, List<FavoriteItem> data) {
        this.context = context;
        this.items = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // No favorites means no rows at all; 3 favorites give 4 rows.
        int len = items.size();

        if (len > 0)
            len++;

        return len;
    }

    @Override
    public Object getItem(int position) {

        // Position 1 is favorite 0; the header position 0 gives null.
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
        // ListView recycles per type, so the type 1 branch can take its ViewHolder from the tag.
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
                    view = inflater.inflate(R.layout.list_header_topic_info, null);
                    // The header title is set once, when the header is inflated; a recycled header
                    // already carries it, so it is not set again later.
                    TextView tv = (TextView)view.findViewById(R.id.topicName);
                    tv.setText(R.string.discovery_topic_name);
                }
                break;

            case 1:
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_topic_info, null);
                    viewHolder = new ViewHolder();
                    viewHolder.topicName = (TextView) view.findViewById(R.id.topic_name);
                    viewHolder.stockName = (TextView) view.findViewById(R.id.stock_name);
                    viewHolder.stockPercent = (StockTextView) view.findViewById(R.id.stock_percent);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                // Read again on every call so a recycled row is refilled with this position's
                // favorite.
                FavoriteItem favorite = (FavoriteItem) getItem(position);
                
                if (favorite != null) {
                	TopicInfo topicInfo = favorite.getTopicInfo();
                	if(topicInfo != null){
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
                }

                break;
        }
        return view;
    }

    class ViewHolder {
    	TextView topicName;
        TextView stockName;
        StockTextView stockPercent;
    }

}
