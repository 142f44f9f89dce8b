/*
 * Binds a list of DiscoveryItem rows, each with an icon and title, and decorates the first two
 * rows with details from a parallel list of MarginTopicInfo notices. The row count comes from the
 * discovery list alone, while getItem reads the notice list at the same index, so the two lists
 * are matched by position. Row 0 shows the notice name followed by its range text, and row 1 shows
 * a notice date as month-day. Both of these rows show the update marker when the discovery item
 * reports new content. All rows share one layout and one ViewHolder kept in the view tag.
 */
package com.selnolix.qiniu.adapter.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.DiscoveryItem;
import com.selnolix.qiniu.ranking.MarginTopicInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private ArrayList<DiscoveryItem> discoveryList;
    private List<MarginTopicInfo> noticeList;
    private Context context;
    private LayoutInflater inflater;

    public NewsAdapter(ArrayList<DiscoveryItem> listData, Context context, List<MarginTopicInfo> noticeData) {
        this.discoveryList = listData;
        this.noticeList = noticeData;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // Rows follow the discovery list only; a shorter notice list just leaves the affected rows
        // without notice details.
        return discoveryList.size();
    }

    /**
     * Returns the notice at the same index, or null when the notice list has no entry there.
     */
    @Override
    public Object getItem(int position) {
    	//获取noticeList
        return position >= noticeList.size() ? null : noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_discovery_and_news, null);

            viewHolder = new ViewHolder();

            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.newsTitle = (TextView) convertView.findViewById(R.id.the_news_title);
            viewHolder.recentUpdateIcon = (ImageView) convertView.findViewById(R.id.discovery_recent_update);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DiscoveryItem item = discoveryList.get(position);
        if (item != null) {
            viewHolder.icon.setBackgroundResource(item.getIconRes());
            // The news title and update icon are reset before the position checks, because a
            // recycled view may still show the values written for row 0 or 1.
            viewHolder.newsTitle.setText("");
            viewHolder.recentUpdateIcon.setVisibility(View.INVISIBLE);
            if(position == 1) {
            	MarginTopicInfo todayTopic = (MarginTopicInfo) getItem(1);
            	if (todayTopic != null) {
                    // The notice date is read as milliseconds since the epoch; text that is not a
                    // valid long makes Long.parseLong throw NumberFormatException. The result is
                    // shown as "MM-dd" in the default time zone.
                    Date date = new Date(Long.parseLong(todayTopic.getDate()));
                    SimpleDateFormat format = new SimpleDateFormat("MM-dd");
                    viewHolder.newsTitle.setText(format.format(date));
                    if (item.hasNew()) {
                        viewHolder.recentUpdateIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.recentUpdateIcon.setVisibility(View.INVISIBLE);
                    }
            	}
            } else if(position == 0) {
                MarginTopicInfo todayTopic = (MarginTopicInfo) getItem(0);
                if (todayTopic != null) {
                    // Name and range text are joined with no separator between them.
                    String temp = todayTopic.getName() + todayTopic.getRangeText();
                    viewHolder.newsTitle.setText(temp);
                    if (item.hasNew()) {
                        viewHolder.recentUpdateIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.recentUpdateIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Rows after 1 set only the icon and title; their news title is cleared and their update
            // icon hidden above.
            viewHolder.title.setText(item.getTitle());

        }

		return convertView;
	}
	
	class ViewHolder {
        TextView title;
        TextView newsTitle;
        ImageView icon;
        ImageView recentUpdateIcon;
    }

}
