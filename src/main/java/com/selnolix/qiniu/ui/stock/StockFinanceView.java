/*
 * A TextView whose setFinance fills the live_stock_finance string with the report's date, EPS,
 * book value, net profit and ROE, replacing the whole text.
 */
package com.selnolix.qiniu.ui.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockFinanceInfo;

/**
 * 财务数据: the figures of a stock's latest report.
 */
public class StockFinanceView extends TextView {

	public StockFinanceView(Context context) {
		super(context);
	}

	public StockFinanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFinance(StockFinanceInfo finance) {
		setText(getContext().getString(R.string.live_stock_finance, finance.getReportDate(), finance.getEps(),
				finance.getBookValue(), finance.getNetProfit(), finance.getRoe()));
	}
}
