/*
 * Shows a fund's holdings grouped by industry, taken from the "data" fragment argument, and then
 * fetches live quotes for all of those stocks in a single request. The quote callback stores the
 * result map in stockInfos and posts an empty message to RefreshHandler. Its handleMessage calls
 * applyStockInfo, which writes each quote into the matching holding and refreshes the adapter. The
 * handler is created inside onCreateView, so that work runs on the thread that created the view.
 * Like the change list, the root view is inflated once and reused, and tapping a single holder row
 * opens that stock's trade detail screen.
 */
package com.selnolix.qiniu.ui.combination;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.adapter.combination.IndustryHoldersAdapter;
import com.selnolix.qiniu.model.history.CombinationIndustry;
import com.selnolix.qiniu.model.history.StockPosition;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HoldersListFragment extends Fragment {

    private View rootView;
    /**
     * Cast from getActivity() in initViews, so this fragment must be hosted by
     * DetailHoldersActivity or the cast throws.
     */
    private DetailHoldersActivity activity;
    private String tag;
    private ListView listView;
    private IndustryHoldersAdapter adapter;
    private ArrayList<CombinationIndustry> holderGroups;
    /**
     * Keyed by stock code. It is filled by the quote callback and read only by applyStockInfo.
     */
    private HashMap<String, StockTradeInfo> stockInfos;
    /**
     * Built in loadStockInfo before the request is sent, so it exists by the time the callback
     * posts to it.
     */
    private RefreshHandler handler;
    private View loadingView;

    public HoldersListFragment() {
        super();
        tag = HoldersListFragment.class.getSimpleName();
    }

    public static HoldersListFragment newInstance(Bundle args) {
        HoldersListFragment fragment = new HoldersListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_list, container, false);
            initViews();
            // Must follow initViews, because it reads holderGroups and the refresh later uses the
            // adapter that initViews builds.
            loadStockInfo();
        }
        return rootView;
    }
    private void initViews() {
        activity = (DetailHoldersActivity) getActivity();
        loadingView = rootView.findViewById(R.id.pb_loading);
        listView = (ListView)rootView.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, list position 1 maps to adapter index 0.
                i = i - 1; // the XListView's header row comes first
                // view type 1 is a single holder row
                if (adapter.getItemViewType(i) == 1) {
                    // The cast assumes that view type 1 rows hold a StockPosition.
                    StockPosition holder = (StockPosition) adapter.getItem(i);
                    if (holder != null) {
                        Intent intent = new Intent(activity, StockTradeDetailActivity.class);
                        intent.putExtra("intent_flag_stockcode", holder.getStockCode());
                        intent.putExtra("intent_flag_stockname", holder.getStockName());
                        startActivity(intent);
                    }
                }
            }
        });
        holderGroups = (ArrayList<CombinationIndustry>) getArguments().getSerializable("data");
        // The adapter holds the same StockPosition objects that applyStockInfo later fills with
        // trade info.
        adapter = new IndustryHoldersAdapter(holderGroups, activity);
        listView.setAdapter(adapter);
    }

    private void loadStockInfo() {
        handler = new RefreshHandler();
        // The holdings are already shown from the arguments, so the indicator is hidden before the
        // quotes arrive.
        loadingView.setVisibility(View.GONE);
        // With null or empty groups no request is made, and the holdings stay without trade info.
        if (holderGroups != null && holderGroups.size() > 0) {
            // Codes are joined with a trailing comma. For example, stocks A and B give "A,B,", and
            // the string is passed to requestQuotes as it is.
            StringBuffer stockIds = new StringBuffer();
            for (CombinationIndustry industry : holderGroups) {
                for (StockPosition holder : industry.getStocks()) {
                    stockIds.append(holder.getStockCode() + ",");
                }
            }
            StockClient stockClient = new StockClient(activity);
            stockClient.requestQuotes(stockIds.toString(), -1, new ResponseCallback() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        // If the cast fails, the catch prints the error and no refresh message is
                        // posted, so the list keeps showing holdings without quotes.
                        stockInfos = (HashMap<String, StockTradeInfo>) object;
                        // The message's what value is not checked; any message makes the handler
                        // apply the quotes.
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorString) {

                }
            });
        }
    }

    /**
     * Runs on the handler's thread. It mutates the StockPosition objects shared with the adapter,
     * then calls notifyDataSetChanged so the rows redraw. A holding whose code is missing from the
     * map keeps its previous trade info.
     */
    private void applyStockInfo() {
        for (CombinationIndustry industry : holderGroups) {
            for (StockPosition holder : industry.getStocks()) {
                StockTradeInfo trade = stockInfos.get(holder.getStockCode());
                if (trade != null) {
                    holder.setTradeInfo(trade);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Declared as an inner, non-static class so that handleMessage can call the enclosing
     * fragment's applyStockInfo.
     */
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            applyStockInfo();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is tracked under the class's simple name, which was set in the constructor.
        com.stats.agent.Analytics.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd(tag);
    }

}
