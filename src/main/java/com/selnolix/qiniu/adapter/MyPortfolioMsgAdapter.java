/*
 * Shows a list of ChatMessage objects in rows. The list is held by reference, not copied, so a
 * caller that changes it must call notifyDataSetChanged. Each row gets the message's push title,
 * its data text and its creation time formatted by TimeUtils.formatDateTime. PortfolioMsgAdapter
 * reuses these rows unchanged.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.util.TimeUtils;

import java.util.List;

/**
 * 基金消息: one row per message (ChatMessage), with the combination's name, the text and the time.
 */
public class MyPortfolioMsgAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<ChatMessage> messages;

	public MyPortfolioMsgAdapter(Context context, List<ChatMessage> messages) {
		this.inflater = LayoutInflater.from(context);
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with a message when messages are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is, because every field is overwritten below.
			convertView = inflater.inflate(R.layout.list_item_portfolio_message, null);
		}
		ChatMessage message = messages.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(message.getPushTitle());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(message.getData());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(TimeUtils.formatDateTime(message.getCreateTime()));
		return convertView;
	}
}
