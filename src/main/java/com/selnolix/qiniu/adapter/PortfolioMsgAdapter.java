package com.selnolix.qiniu.adapter;

import android.content.Context;

import com.selnolix.qiniu.chat.data.ChatMessage;

import java.util.List;

/**
 * The messages of one combination, in the rows of MyPortfolioMsgAdapter.
 */
public class PortfolioMsgAdapter extends MyPortfolioMsgAdapter {

	public PortfolioMsgAdapter(Context context, List<ChatMessage> messages) {
		super(context, messages);
	}
}
