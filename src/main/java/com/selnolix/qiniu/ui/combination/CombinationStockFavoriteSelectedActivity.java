/*
 * Lets the user pick stocks from their favorites for a new fund and hands the picks back to the
 * caller. The selection set is the static one owned by CombinationCreateActivity, so this screen
 * and its caller work on the same set object. The list adapter receives that set and a limit of
 * 20. Favorites come from the local favorites store and are then updated with quotes from JSON
 * cache slot 3 when that cache exists. Tapping a row opens the stock detail screen, and the
 * title-bar button returns the selection as result code 2.
 */
package com.selnolix.qiniu.ui.combination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.StockListAdapter;
import com.selnolix.qiniu.cache.JsonCache;
import com.selnolix.qiniu.db.personal.FavoriteStockDao;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CombinationStockFavoriteSelectedActivity extends Activity {
	private Context context;
	private ListView stockList;
	
	private List<StockInfo> favorites;
	
	private StockListAdapter adapter;
	
	private FavoriteStockDao favoriteDao;
	
	/**
	 * Fixed here at 20 and passed to the adapter as the selection limit; unlike the search screen,
	 * no intent extra overrides it.
	 */
	private int selectNum = 20;
	
	private Set<String> selectedStocks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combination_stock_favorite_add);
		
		context = this;
		
		initViews();
		loadData();
	}
	
	private void initViews(){
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.combination_selected_stock_favorite));
		
		TextView nextView = (TextView) findViewById(R.id.tv_title_next);
		nextView.setText("下一步");
		nextView.setVisibility(View.VISIBLE);
		nextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// An empty selection keeps the screen open with a toast instead of returning an
				// empty result.
				if (!selectedStocks.isEmpty()) {
					// The set is copied into an ArrayList because the intent extra takes that
					// type; the order follows the set's iteration order.
					ArrayList<String> stocks = new ArrayList<String>();
					for (String stock:selectedStocks) {
						stocks.add(stock);
					}
					intent.putStringArrayListExtra("select_items", stocks);
					
					setResult(2, intent);
					
					finish();
				}else {
					ToastUtil.show(context, "您还没有选择任何股票，不可创建基金");
				}
			}
		});
		
		stockList = (ListView) findViewById(R.id.stock_list);
		stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				StockInfo item = (StockInfo) adapter.getItem(position);
				if (item != null) {
					Intent intent = new Intent(CombinationStockFavoriteSelectedActivity.this, StockTradeDetailActivity.class);
					intent.putExtra("intent_flag_stockname", item.getName());
					intent.putExtra("intent_flag_stockcode", item.getCode());
					startActivityForResult(intent, 0);
				}
			}
		});
	}
	
	private void loadData(){
		// Must be assigned before the adapter is built a few lines below, since the adapter is
		// constructed with this set.
		selectedStocks = CombinationCreateActivity.selectedStockCodes;
		
		favoriteDao = new FavoriteStockDao(this);
		favorites = favoriteDao.getFavorites();
		adapter = new StockListAdapter(this, favorites, selectedStocks, selectNum);
		stockList.setAdapter(adapter);
		
		JSONObject cacheData = JsonCache.load(this, 3);
		try {
			if (cacheData != null) {
				HashMap<String, StockInfo> itemsCache = StockInfo.parseQuotes(cacheData);
				// Each favorite looks up its own quote key; a key missing from the cache map
				// passes null to updateQuote.
				for (StockInfo item:favorites) {
					item.updateQuote(itemsCache.get(item.getQuoteKey()));
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			
		}
	}
	
	public void onBack(View v){
		finish();
	}
	
	
	
}
