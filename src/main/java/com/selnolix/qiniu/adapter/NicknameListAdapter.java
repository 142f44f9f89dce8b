/*
 * Reuses the Defeat row built by DefeatListAdapter but overwrites its status text with each
 * entry's nickname.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selnolix.qiniu.model.Defeat;

import java.util.ArrayList;

public class NicknameListAdapter extends DefeatListAdapter {

	private ArrayList<Defeat> listData;
	
	public NicknameListAdapter(ArrayList<Defeat> listData, Context context) {
		super(listData, context);
		this.listData = listData;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);

		// Relies on the parent's getView leaving a DefeatViewHolder as the view tag; the cast
		// fails otherwise.
		DefeatViewHolder viewHolder = (DefeatViewHolder) convertView.getTag();
		viewHolder.statusView.setText(listData.get(position).getNickname());

		return convertView;
	}
}
