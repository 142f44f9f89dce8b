/*
 * Binds each Anchor to a list row showing its head image, name, fan count and place. Rows are
 * reused: the first inflation builds a ViewHolder and stores it as the view's tag. Later calls
 * read the holder back instead of searching the layout again.
 */
package com.selnolix.qiniu.ui.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.List;

public class AnchorAdapter extends ArrayAdapter<Anchor> {
    private Context context;
    private int layoutResId;

    public AnchorAdapter(Context context, int itemResourceId, List<Anchor> objects) {
        super(context, itemResourceId, objects);
        this.layoutResId = itemResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(
                    layoutResId, null);

            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.headImage = (HeadImageView) convertView
                    .findViewById(R.id.anchor_photo);
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.anchor_name);
            viewHolder.fansView = (TextView) convertView
                    .findViewById(R.id.anchor_fans_number);
            viewHolder.placeView = (TextView) convertView
                    .findViewById(R.id.anchor_place);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Anchor item = getItem(position);
        // A null item leaves a recycled row showing whatever it last displayed.
        if (item != null) {
            // The image key is the anchor's original value as a decimal string, and headimg_man is
            // passed alongside it as the placeholder.
            viewHolder.headImage.setImage(String.valueOf(item.getOriginal()), R.drawable.headimg_man);
            viewHolder.nameView.setText(item.getName());
            viewHolder.fansView.setText(String.valueOf(item.getFansCount()));
            viewHolder.placeView.setText(String.valueOf(item.getPlace()));
        }
        return convertView;
    }

    /**
     * Caches the four child views of one row so that binding needs no lookups.
     */
    class ViewHolder {
        HeadImageView headImage;
        TextView nameView;
        TextView fansView;
        TextView placeView;
    }

}
