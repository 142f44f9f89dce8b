package com.selnolix.qiniu.db.personal;

import android.content.Context;

import com.selnolix.qiniu.chat.data.ChatMessage;

import java.util.List;

/**
 * The messages about one combination, of those PersonalMsgStore keeps.
 */
public class PortfolioMsgDao extends PersonalMsgStore {
	private final long portfolioId;

	public PortfolioMsgDao(Context context, long portfolioId) {
		super(context);
		this.portfolioId = portfolioId;
	}

	/** Newest first. */
	public List<ChatMessage> query() {
		return query(portfolioId);
	}
}
