/*
 * Inflates a fixed layout into itself once, then on each setStockIndex call copies the index
 * model's ready-made texts into its four views. It keeps no model of its own, so a caller must
 * pass each new quote again.
 */
package com.selnolix.qiniu.ui.stock;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockIndex;
import com.selnolix.qiniu.view.StockTextView;

/**
 * 指数详情页的行情模块: the index's price, change, high and low.
 */
public class StockIndexView extends LinearLayout {
	private StockTextView priceText;
	private StockTextView percentText;
	private TextView highText;
	private TextView lowText;

	/**
	 * There is only a Context constructor, so the view is built in code and not from XML.
	 * Inflating with attachToRoot true makes this LinearLayout the parent of the layout's
	 * children, which the findViewById calls then read.
	 */
	public StockIndexView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.stock_index_view, this, true);
		priceText = (StockTextView) findViewById(R.id.index_price);
		percentText = (StockTextView) findViewById(R.id.index_percent);
		highText = (TextView) findViewById(R.id.max_price);
		lowText = (TextView) findViewById(R.id.min_price);
	}

	public void setStockIndex(StockIndex stockIndex) {
		// Both StockTextViews get the same rise info, so price and percent are styled together;
		// high and low are plain TextViews.
		priceText.setRiseInfo(stockIndex.getRiseInfo());
		percentText.setRiseInfo(stockIndex.getRiseInfo());
		priceText.setText(stockIndex.getCurrentPriceText());
		percentText.setText(stockIndex.getPercent());
		highText.setText(stockIndex.getHighPriceText());
		lowText.setText(stockIndex.getLowPriceText());
	}
}
