/*
 * Shows a header row followed by one row per name stored under key 0 of mData, with the row whose
 * list position equals technicalPosition marked by the chosen image. Positions are shifted by one
 * for the header, so position 1 shows technicalNames[0]. setTechnicalPosition refuses the header
 * position and positions past the last row.
 */
package com.selnolix.qiniu.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;

import java.util.HashMap;

public class TechnicalAdapter2 extends BaseAdapter{
	@SuppressWarnings("unused")
	private static final String TAG = TechnicalAdapter2.class.getSimpleName();
	private String[] technicalNames;
	private Context context;
	private LayoutInflater inflater;
	private int technicalPosition;
	
	public TechnicalAdapter2(Context context,HashMap<Integer,String[]> mData, int technicalPosition){
		this.context = context;
		inflater = LayoutInflater.from(context);
		if(mData != null){
			this.technicalNames = mData.get(0);
		}
		// A missing map or key gives an empty array, and then getCount returns 0, so not even the
		// header is shown.
		if(this.technicalNames == null){
			this.technicalNames = new String[0];
		}
		this.technicalPosition = technicalPosition;
	}

	@Override
	public int getCount() {
		// The header is added only when there are names: 4 names give 5 rows.
		int len = technicalNames.length;
		if(len > 0){
			len += 1;
		}
	    return len;
	}

	@Override
	public Object getItem(int position) {
		// The header and any position past the last name return null; otherwise the position minus
		// one indexes the names.
		return position == 0 || position >= (1+technicalNames.length)?null:technicalNames[position-1];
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
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		switch (type) {
		case 0:
			// The header text is set only on inflation; a recycled header view is returned
			// unchanged.
			if(convertView == null){
		    	convertView = inflater.inflate(R.layout.layout_live_technical_title, null);
		    	TextView titile = (TextView) convertView.findViewById(R.id.technical_ex_title);
		    	titile.setText(R.string.technical);
			}
			break;
		case 1:
            TechnicalHolder viewHolder;
            if (convertView == null) {
            	convertView = inflater.inflate(R.layout.layout_live_technical_content, null);
            	viewHolder = new TechnicalHolder();
        		viewHolder.nameView = (TextView) convertView.findViewById(R.id.technical_ex_text);
            	viewHolder.chooseImage = (ImageView) convertView.findViewById(R.id.technical_choose_btn);
    			convertView.setTag(viewHolder);
    		} else {
    			viewHolder = (TechnicalHolder) convertView.getTag();
    		}
            
            String mExText = (String) getItem(position);
        	viewHolder.nameView.setText(mExText);
        	// technicalPosition is compared with the list position, so it counts from 1 over the
        	// names.
        	if(technicalPosition == (position)){
        		viewHolder.chooseImage.setImageResource(R.drawable.technical_choose);
        	}else{
        		viewHolder.chooseImage.setImageResource(R.drawable.technical_choose_no);
        	}
    	
		    break;
		}
        
        return convertView;
	}
	
	class TechnicalHolder{
		TextView nameView;
		ImageView chooseImage;
	}

	public int getTechnicalPosition() {
		return technicalPosition;
	}

	public void setTechnicalPosition(int technicalPosition) {
        // With 3 names, 1 to 3 are accepted, while 0 (the header) and 4 are ignored; the
        // constructor stores its value unchecked, and the new mark appears only when rows are
        // bound again.
        if(technicalPosition != 0 && technicalPosition < (1+technicalNames.length)){
            this.technicalPosition = technicalPosition;
        }
	}
	
}
