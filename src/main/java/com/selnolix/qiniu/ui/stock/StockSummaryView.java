/*
 * Fills the company summary block of a stock detail page from a StockSummary: listing and business
 * text, share totals and one inflated row per top shareholder. setSummary writes the company
 * fields directly, then, when share info is present, the share totals, the top-holders source and
 * the holder rows built into topShareholdersList. Missing share info or a missing holder list
 * leaves those parts as an earlier call or the layout left them.
 */
package com.selnolix.qiniu.ui.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockShareInfo;
import com.selnolix.qiniu.model.StockSummary;

import java.util.List;

/**
 * 股票详情页公司概况模块
 */
public class StockSummaryView extends LinearLayout {

	// 公司名称
	private TextView companyName = null;
	// 上市起始日
	private TextView marketStartDate = null;
	// 上市起始价
	private TextView marketStartPrice = null;
	// 发行数量
	private TextView marketStartNum = null;
	// 地区
	private TextView area = null;
	// 行业
	private TextView industry = null;
	// 主营业务
	private TextView mainBusiness = null;

	// 总股本
	private TextView totalShare = null;
	// 流通A股
	private TextView circulationShare = null;
	// 十大股东数据来源
	private TextView topHoldersSource = null;
	// 基金持股数据来源
	private TextView fundHoldersSource = null;

	// 股东列表控件
	private LinearLayout topShareholdersList = null;

	/**
	 * Kept so setSummary can create shareholder rows.
	 */
	private Context context;

	public StockSummaryView(Context context) {
		super(context);
		initView(context);
	}

	public StockSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		this.context = context;
		// In the layout editor nothing is inflated, so every view field stays null and setSummary
		// cannot be used there.
		if (!isInEditMode()) {
			View rootView = inflater.inflate(R.layout.stock_summary_layout, this, true);

			companyName = (TextView) rootView.findViewById(R.id.stock_company_name);
			marketStartDate = (TextView) rootView.findViewById(R.id.stock_market_start_date);
			marketStartPrice = (TextView) rootView.findViewById(R.id.stock_market_start_price);
			marketStartNum = (TextView) rootView.findViewById(R.id.stock_market_start_num);

			area = (TextView) rootView.findViewById(R.id.stock_area);
			industry = (TextView) rootView.findViewById(R.id.stock_industry);
			mainBusiness = (TextView) rootView.findViewById(R.id.stock_main_business);

			totalShare = (TextView) rootView.findViewById(R.id.stock_total_share);
			circulationShare = (TextView) rootView.findViewById(R.id.stock_circulation_share);
			topHoldersSource = (TextView) rootView.findViewById(R.id.stock_top_holders_data_source);
			fundHoldersSource = (TextView) rootView.findViewById(R.id.stock_fund_holders_data_source);

			topShareholdersList = (LinearLayout) rootView.findViewById(R.id.stock_top_ten_shareholders_list);
		}
	}

	/**
	 * stockSummary must not be null and the view must be inflated; each getter's value goes
	 * straight into its text field.
	 */
	public void setSummary(StockSummary stockSummary) {
		companyName.setText(stockSummary.getCompanyName());
		marketStartDate.setText(stockSummary.getListingDate());
		marketStartPrice.setText(stockSummary.getListingPrice());
		marketStartNum.setText(stockSummary.getIssueVolume());

		area.setText(stockSummary.getArea());
		industry.setText(stockSummary.getIndustry());
		mainBusiness.setText(stockSummary.getMainBusiness());

		StockShareInfo stockShares = stockSummary.getShares();
		// With no share info, the totals, source text and holder rows keep their previous
		// contents.
		if (stockShares != null) {
			totalShare.setText(stockShares.getTotalShare());
			circulationShare.setText(stockShares.getCirculationShare());
			topHoldersSource.setText(stockShares.getTopHoldersSource());

			List<StockShareInfo.ShareholderInfo> topHolderArray = stockShares.getTopHolders();
			// Rows are cleared only when a new holder list arrives, so a null list keeps earlier
			// rows while an empty list removes them.
			if (topHolderArray != null) {
				topShareholdersList.removeAllViews();
				// Every holder gets a row with no cap, e.g. ten holders produce ten rows in list
				// order.
				for (int i = 0; i < topHolderArray.size(); i++) {
					ShareholderItemView itemView = new ShareholderItemView(context);
					itemView.bindShareholder(topHolderArray.get(i));
					topShareholdersList.addView(itemView);
				}
			}
		}
	}

	/**
	 * One shareholder row showing name, percent and change, each taken from the holder's getters.
	 */
	class ShareholderItemView extends LinearLayout {
		private Context context;

		private TextView holderName;
		private TextView holderPercent;
		private TextView holderChange;

		public ShareholderItemView(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// In edit mode the text fields and context stay null, so bindShareholder cannot be
			// used there.
			if (!isInEditMode()) {
				this.context = context;
				View rootView = inflater.inflate(R.layout.list_item_stock_holders, this, true);

				holderName = (TextView) rootView.findViewById(R.id.stock_holder_name);
				holderPercent = (TextView) rootView.findViewById(R.id.stock_holder_percent);
				holderChange = (TextView) rootView.findViewById(R.id.stock_holder_change);
			}
		}

		/**
		 * Expects a non-null holder; each value is set as text with no formatting.
		 */
		public void bindShareholder(StockShareInfo.ShareholderInfo data) {
			holderName.setText(data.getName());
			holderPercent.setText(data.getPercent());
			
			holderChange.setText(data.getChange());
		}
	}
}
