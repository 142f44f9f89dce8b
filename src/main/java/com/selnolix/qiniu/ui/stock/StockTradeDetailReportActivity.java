/*
 * Shows the stock research report screen: it inflates the layout, sets the action bar title to the
 * fixed text 个股研报, and adds a StockReportFragment into the frame container on first creation only.
 */
package com.selnolix.qiniu.ui.stock;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;

/**
 * 个股研报
 */
public class StockTradeDetailReportActivity extends FragmentActivity {

	
	public void onBack(View t) {
		finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_trade_detail_report_activity);
		TextView tv_actionbar_title = (TextView)findViewById(R.id.finance_actionbar_title);
		tv_actionbar_title.setText("个股研报");
		
		// When savedInstanceState is non-null, the fragment manager restores the fragment added
		// earlier, so adding it again here would stack a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			StockReportFragment fragment = new StockReportFragment();
			transaction.add(R.id.frameLayout_stock_trade_detail_report, fragment,"");
			transaction.commit();
		}
	}

}
