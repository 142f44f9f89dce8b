/*
 * Shows a paged, pull-to-refresh list of MarginBalanceRankItem rows fetched through
 * DataManager.requestDailyFinancingNetBuy, and opens StockTradeDetailActivity for a tapped row.
 * The first onCreateView builds the view, fills it from the JSON cache, then shows the loading bar
 * and requests page zero. Later calls reuse the same view. onSuccess clears the list when offset
 * is 0, appends the page and uses offset and pageIndex to decide whether load-more stays on. items
 * is handed to StockListAdapter at construction, and each change to it is followed by
 * notifyDataSetChanged.
 */
package com.selnolix.qiniu.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.discovery.StockListAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.ranking.MarginBalanceRankItem;
import com.selnolix.qiniu.net.DataManager;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.BaseFragment;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FinancingDailyNetBuyFragment extends BaseFragment{
	
	private Context context;
	private DataManager dataManager;
	private XListView listView;
	private StockListAdapter adapter;
	private ProgressBar loadingBar;
	/**
	 * Rows shown by the adapter, from the cache at first and then from received pages.
	 */
	private List<MarginBalanceRankItem> items;
	/**
	 * Row count before the newest page. Zero makes the next successful response replace the list.
	 */
	private int offset = 0;
	/**
	 * Page number sent with the next request, set to rows/10 after a full page.
	 */
	private int pageIndex = 0;
	/**
	 * Kept so a recreated view reuses the same list, adapter and rows.
	 */
	private View rootView;
	
	/**
	 * Takes the host activity and the DataManager before the view is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context =  getActivity();
		this.dataManager = DataManager.getInstance(context);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflate,ViewGroup container, Bundle savedInstanceState) {
		View root;
		// A reused view is first removed from its old parent, because Android throws when a view
		// that already has a parent is added elsewhere.
		if(rootView != null){
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent !=null){
				parent.removeView(rootView);
			}
			root = rootView;
		}else{
			this.rootView = inflate.inflate(R.layout.rz_purchase_day_turnover_layout, container, false);
			this.context = getActivity();
			listView = (XListView) rootView.findViewById(R.id.quotations_content_list);
			loadingBar = (ProgressBar) rootView.findViewById(R.id.content_loading);
			items = new ArrayList<>();
			adapter = new StockListAdapter(context, items);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position 0 is the list header
					if(position > 0){
						// List position 0 is the header, so position 1 maps to adapter item 0.
						MarginBalanceRankItem topicInfo = (MarginBalanceRankItem)adapter.getItem(position-1);
						if(topicInfo !=null){
							Intent intent = new Intent(context, StockTradeDetailActivity.class);
							// Passes the row's name and key as the stock name and stock code
							// extras.
							intent.putExtra("intent_flag_stockname",topicInfo.getName());
							intent.putExtra("intent_flag_stockcode",topicInfo.getKey());
							startActivity(intent);
					}
					}
				}
			});
			// Load-more stays off until a full page has arrived.
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(true);
			listView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					// a first load is still running, so only end the pull gesture
					if(loadingBar.getVisibility() == View.VISIBLE){
						stopRefresh();
					}else{
						refresh();
						
					}

				}

				@Override
				public void onLoadMore() {
					// Continues from the pageIndex set by the last full page.
					requestPage();

				}
			});
			// Cached rows show at once and are replaced when page 0 arrives, because refresh
			// resets offset to 0.
			loadCache();
			showLoading(); 
			root =rootView;
		}
		
		return root;
	}
	
	/**
	 * Returns true only when cached JSON under key 32 exists and parses. parseList runs before
	 * clear, so a JSONException keeps the current rows.
	 */
	private boolean loadCache(){
		boolean ret = false;
		JSONObject jsonObject = JsonCache.load(context, 32);
		if(jsonObject != null){
			try {
				Object list = MarginBalanceRankItem.parseList(jsonObject);
				items.clear();
				items.addAll((List<MarginBalanceRankItem>) list);
				ret = true;
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Making the bar visible first lets onRefresh ignore pulls while this first load runs.
	 */
	private void showLoading(){
		loadingBar.setVisibility(View.VISIBLE);
		refresh();
	}
	private void refresh(){
		// offset 0 makes the next onSuccess clear the list before appending.
		offset = 0;
		pageIndex = 0;
		requestPage();
	}
	
	private void requestPage(){
		// The 10 passed here is the same 10 that onSuccess uses to detect a full page and derive
		// pageIndex.
		dataManager.requestDailyFinancingNetBuy(pageIndex, 10, new ResponseCallback() {
			
			@Override
			public void onFailure(int error, String errMsg) {
				// On failure, the rows already shown stay, the bar hides and load-more turns off,
				// so only a pull refresh retries.
				stopRefresh();
				loadingBar.setVisibility(View.GONE);
				listView.setPullLoadEnable(false);
				
			}
			
			@Override
			public void onSuccess(Object result) {
				stopRefresh();
				loadingBar.setVisibility(View.GONE);
				// A null result appends nothing but still goes through the page check.
				if(result !=null){
					if(offset == 0){
						items.clear();
					}
					items.addAll((List<MarginBalanceRankItem>)result);
				}
				// Example: 10 rows from offset 0 make offset 10 and pageIndex 1 with load-more on.
				// A following reply of 7 gives 17-10 = 7, so load-more turns off.
				int num = items.size();
				// a full page came back, so more may follow
				if((num-offset) >= 10){
					offset = num;
					pageIndex = num/10;
					listView.setPullLoadEnable(true);
				}else{
					
					listView.setPullLoadEnable(false);
				}
				
				adapter.notifyDataSetChanged();
			}

		
		});
	
	}
	/**
	 * Ends whichever indicator started the request, pull-refresh or load-more.
	 */
	private void stopRefresh(){
		listView.stopRefresh();
		listView.stopLoadMore();
		
	}
	

    /**
     * Analytics tracks this page as DRRZJMREFragment, and onPause ends that same tag.
     */
    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onPageStart("DRRZJMREFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd("DRRZJMREFragment");
    }
}
