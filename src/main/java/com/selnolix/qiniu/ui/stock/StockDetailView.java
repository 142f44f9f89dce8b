/*
 * A vertical LinearLayout that inflates its layout into itself and keeps references to its
 * sections. Its constructor sends five independent requests keyed by stockCode, and each answer
 * fills one section. Failures reach the empty onFailure of Callback, so a section that fails stays
 * as inflated. The two margin rows and each favourite-user row start other screens through the
 * context the view was built with.
 */
package com.selnolix.qiniu.ui.stock;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.MarginStockItem;
import com.selnolix.qiniu.model.StockMoney;
import com.selnolix.qiniu.model.StockSummary;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.net.NewsService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.view.StockMoneyBarView;
import com.selnolix.qiniu.view.StockMoneyPieView;

import org.json.JSONObject;

import java.util.List;

/**
 * 股票详情页的资料模块: the stock's money flow, company summary, research reports, margin data and the other
 * users who hold it as a favourite, each loaded from the back end when the view is made.
 */
public class StockDetailView extends LinearLayout {
	private final Context context;
	private final String stockCode;
	private StockMoneyPieView moneyPie;
	private StockMoneyBarView moneyBar;
	private StockSummaryView summaryView;
	private StockReportsView reportsView;
	private TextView rzyeText;
	private TextView rqyeText;
	private TextView marginPercentText;
	private LinearLayout usersLayout;

	public StockDetailView(Context context, String stockCode) {
		super(context);
		this.context = context;
		this.stockCode = stockCode;
		setOrientation(VERTICAL);
		// With attachToRoot set, the layout's children become this view's own children, and the
		// findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.stock_detail_view, this, true);
		moneyPie = (StockMoneyPieView) findViewById(R.id.stock_money_pie);
		moneyBar = (StockMoneyBarView) findViewById(R.id.stock_money_bar);
		summaryView = (StockSummaryView) findViewById(R.id.stock_summary);
		reportsView = (StockReportsView) findViewById(R.id.stock_reports);
		rzyeText = (TextView) findViewById(R.id.stock_rzye);
		rqyeText = (TextView) findViewById(R.id.stock_rqye);
		marginPercentText = (TextView) findViewById(R.id.stock_rzrq_percent);
		usersLayout = (LinearLayout) findViewById(R.id.stock_favorite_users);
		// Each margin row passes its kind ("rz" or "rq") and a title string id to
		// StockRZRQActivity.
		findViewById(R.id.stock_rz_list).setOnClickListener(new MarginListClickListener("rz", R.string.stock_title_rzye));
		findViewById(R.id.stock_rq_list).setOnClickListener(new MarginListClickListener("rq", R.string.stock_title_rqye));
		// Runs from the constructor, so each instance requests its data exactly once.
		loadData();
	}

	private void loadData() {
		StockClient client = new StockClient(context);
		client.requestMoneyFlow(stockCode, new Callback() {
			@Override
			public void onSuccess(Object object) {
				// A throw from either parse goes to the empty onFailure. If the bar's parse fails
				// after the pie was set, the pie shows data and the bar stays empty.
				try {
					moneyPie.setData(StockMoney.parse((JSONObject) object));
					moneyBar.setData(StockMoney.parseList((JSONObject) object));
				} catch (Exception e) {
					onFailure(-1, String.valueOf(e));
				}
			}
		});
		client.requestSummary(stockCode, new Callback() {
			@Override
			public void onSuccess(Object object) {
				summaryView.setSummary((StockSummary) object);
			}
		});
		NewsService.getInstance(context).requestNews(stockCode, 3, 0, 0, 0, 20, new Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				reportsView.setReports(stockCode, (List<NewsItem>) object);
			}
		});
		client.requestMargin(stockCode, new Callback() {
			@Override
			public void onSuccess(Object object) {
				MarginStockItem item = (MarginStockItem) object;
				rzyeText.setText(item.getRzye());
				rqyeText.setText(item.getRqye());
				marginPercentText.setText(item.getRzrqPercent());
			}
		});
		client.requestFavoriteUsers(stockCode, new Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				// Old rows are removed first, so a second answer replaces the rows instead of
				// adding duplicates.
				usersLayout.removeAllViews();
				// uin is final so that each row's click listener captures its own user.
				for (final Long uin : (List<Long>) object) {
					TextView userView = (TextView) LayoutInflater.from(context).inflate(R.layout.list_item_favorite_user,
							usersLayout, false);
					userView.setText(context.getString(R.string.stock_favorite_user, uin));
					userView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, StockOthersFavoriteActivity.class);
							intent.putExtra("intent_flag_uin", uin.longValue());
							context.startActivity(intent);
						}
					});
					usersLayout.addView(userView);
				}
				// The empty placeholder is shown only when no row was added; for example, an empty
				// list makes it VISIBLE.
				findViewById(R.id.stock_favorite_users_empty).setVisibility(usersLayout.getChildCount() == 0 ? VISIBLE : GONE);
			}
		});
	}

	/** A part that fails to load stays empty. */
	private abstract static class Callback implements ResponseCallback {
		/**
		 * Section callbacks supply only onSuccess; this class gives them all one shared onFailure.
		 */
		@Override
		public void onFailure(int errorCode, String errorString) {
		}
	}

	/**
	 * Carries the margin kind and title for StockRZRQActivity; the title text is resolved from its
	 * string id when the row is clicked.
	 */
	private class MarginListClickListener implements OnClickListener {
		private final String rzOrRq;
		private final int titleId;

		MarginListClickListener(String rzOrRq, int titleId) {
			this.rzOrRq = rzOrRq;
			this.titleId = titleId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, StockRZRQActivity.class);
			intent.putExtra("intent_flag_rz_or_rq", rzOrRq);
			intent.putExtra("intent_flag_title", context.getString(titleId));
			context.startActivity(intent);
		}
	}
}
