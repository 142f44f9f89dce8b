/*
 * Supplies one image view per URL to the friend-zone image grid, loading each image by its URL
 * string.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.view.FriendsZoneImageView;

public class ZoneImageGridAdapter extends BaseAdapter {

    private Context context;
    private String[] urls;
    private LayoutInflater inflater;

    public ZoneImageGridAdapter(String[] urls, Context context) {
        this.urls = urls;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null array gives an empty grid.
        return urls == null ? 0 : urls.length;
    }

    @Override
    public Object getItem(int position) {
        return getUrlAt(position);
    }

    public String getUrlAt(int position) {
        // Out-of-range positions throw, as plain array access does.
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ZoneImageViewHolder {
        FriendsZoneImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ZoneImageViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ZoneImageViewHolder();
            // Passing the parent with attachToRoot false lets the grid's layout params apply to
            // the inflated cell without adding it twice.
            convertView = inflater.inflate(R.layout.gridview_item_friends_zone_pic, parent, false);
            viewHolder.image = (FriendsZoneImageView) convertView.findViewById(R.id.album_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ZoneImageViewHolder) convertView.getTag();
        }
        final String url = getUrlAt(position);
        // Set on every bind, because a recycled cell still holds the previous URL.
        viewHolder.image.setImageUrl(url);
        return convertView;
    }
}
