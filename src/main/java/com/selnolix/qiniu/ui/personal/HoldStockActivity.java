/*
 * Shows the stock positions of the user whose uin arrives in the intent, with quote data attached
 * to each position. Each onResume requests the holdings. Message 1 hides the spinner, then
 * requests quotes for every code and sets the empty/list visibility. A quote success attaches
 * trade info, builds a new adapter and sends message 2, which binds it. A null result or any
 * failure sends message 3, which shows the empty view. Tapping a row opens the trade detail for
 * that stock.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockPosition;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.adapter.PositionAdapter;
import com.selnolix.qiniu.net.HoldingApi;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;
import com.stats.agent.Analytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 持仓股票信息
 * 
 */
public class HoldStockActivity extends Activity {
    private Context context;
    private HoldStockHandler handler;
    private StockClient stockApi;
    private ArrayList<StockPosition> holdings;
    private PositionAdapter adapter;
    private String userUin;
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	context = this;
	initViews();
	initData();
    }

    private void initData() {
	// Created in onCreate on the main thread, so handler messages are processed there.
	handler = new HoldStockHandler(this);
	// Passed unchanged to the holdings request, even when the extra is missing.
	userUin = getIntent().getStringExtra("uin");
    }

    private void initViews() {
	setContentView(R.layout.activity_holdstock);
	stockApi = new StockClient(context);

	listView = (ListView) findViewById(R.id.list_hold_stock);
	emptyView = (TextView) findViewById(R.id.tv_empty);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		Intent intent = new Intent(context,
			StockTradeDetailActivity.class);
		// A plain ListView without a header, so position maps straight to the adapter item. The
		// name extra is null when no quote was attached.
		StockPosition item = (StockPosition) adapter.getItem(position);
		intent.putExtra(
			"intent_flag_stockcode",
			item.getStockCode());

		intent.putExtra(
			"intent_flag_stockname",
			item.getTradeInfo() == null ? null : item.getTradeInfo().getName());

		startActivity(intent);
	    }

	});

	progressBar = (ProgressBar) findViewById(R.id.pb_loading);
    }

    private void bindAdapter() {
	listView.setAdapter(adapter);
    }

    /**
     * Runs on message 1, before any adapter is bound, so a non-empty list is made visible while
     * its quotes are still loading.
     */
    private void updateEmptyState() {
	progressBar.setVisibility(View.GONE);
	if (holdings.size() == 0) {
	    emptyView.setVisibility(View.VISIBLE);
	    listView.setVisibility(View.GONE);
	} else {
	    listView.setVisibility(View.VISIBLE);
	    emptyView.setVisibility(View.GONE);
	}
    }

    private void showEmpty() {
	emptyView.setVisibility(View.VISIBLE);
	listView.setVisibility(View.GONE);
	progressBar.setVisibility(View.GONE);
    }

    /**
     * synchronized locks on the activity instance, as loadStockTradeInfo does.
     */
    private synchronized void loadHoldings() {
	HoldingApi holdingApi = HoldingApi.getInstance(this);
	holdingApi.requestHoldings(userUin, new ResponseCallback() {
	    @Override
	    @SuppressWarnings("unchecked")
	    public void onSuccess(Object object) {
		holdings = (ArrayList<StockPosition>) object;
		if (holdings != null) {
		    handler.sendEmptyMessage(1);
		} else {
		    handler.sendEmptyMessage(3);
		}
	    }

	    @Override
	    public void onFailure(int errorCode, String errorString) {
		handler.sendEmptyMessage(3);
	    }
	});
    }

    private synchronized void loadStockTradeInfo() {
	// Builds a comma-joined code list with a trailing comma; for example, codes 600000 and 000001
	// give "600000,000001,".
	String stockIDs = "";
	for (StockPosition stockPosition : holdings) {
	    stockIDs += stockPosition.getStockCode() + ",";
	}
	// This is a reference comparison. It is false only when the loop never ran, so with no
	// holdings no quote request is sent and message 2 never arrives.
	if (stockIDs != "") {
	    stockApi.requestQuotes(stockIDs, 5, new ResponseCallback() {
		@Override
		@SuppressWarnings("unchecked")
		public void onSuccess(Object object) {
		    Logger2.info("loadStockTradeInfoData onDataFinish");
		    HashMap<String, StockTradeInfo> stockTradeInfoAll = (HashMap<String, StockTradeInfo>) object;
		    for (StockPosition stockPosition : holdings) {
			// Codes missing from the quote map get a null trade info, which the row click handler
			// tolerates.
			stockPosition.setTradeInfo(stockTradeInfoAll.get(stockPosition
				.getStockCode()));
		    }
		    // A new adapter is built on every successful refresh, so each onResume replaces the
		    // previous one.
		    adapter = new PositionAdapter(context, holdings);
		    handler.sendEmptyMessage(2);
		}

		@Override
		public void onFailure(int errorCode, String errorString) {
		    Logger2.info("loadStockTradeInfoData onError: " + errorString);
		    handler.sendEmptyMessage(3);
		}
	    });
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	Analytics.onPageStart("HoldStockActivity");
	Analytics.onResume(this);
	loadHoldings();
    }

    @Override
    protected void onPause() {
	super.onPause();
	Analytics.onPageEnd("HoldStockActivity");
	Analytics.onPause(this);
    }

    public void onBack(View view) {
	finish();
    }

    /**
     * Message codes: 1 means holdings arrived, 2 means quotes are attached and the adapter is
     * ready, and 3 means a failure or null result. The WeakReference drops messages after the
     * activity has been collected.
     */
    static class HoldStockHandler extends Handler {
	WeakReference<HoldStockActivity> activityRef;

	public HoldStockHandler(HoldStockActivity activity) {
	    activityRef = new WeakReference<HoldStockActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
	    HoldStockActivity activity = activityRef.get();
	    if (activity == null) {
		return;
	    }
	    switch (msg.what) {
	    case 1:
		// The quote request is asynchronous, so updateEmptyState runs right away and is not
		// delayed until the quotes return.
		activity.loadStockTradeInfo();
		activity.updateEmptyState();
		break;
	    case 2:
		activity.bindAdapter();
		break;
	    case 3:
		activity.showEmpty();
		break;

	    default:
		break;
	    }
	}
    }
}
