/*
 * Edits the stock weights of a combination passed in the intent as a serialized CombinationDetail.
 * combination_source selects the mode: 0 is creation, where the title button checks the weights
 * and moves on to CombinationSetInfoActivity, and any other value is adjustment, where it posts
 * the changes to the server. The adapter edits the rows and reports the remaining cash share
 * through a listener, which stores it in the detail and redraws the text and the red bar. stockMap
 * tracks one StockPosition per code for the stocks still present; buildAdjustJson turns each
 * non-zero hold percent into a cash amount. Quotes are fetched for the starting stocks and again
 * for each batch added from the picker, and marking rows switches the bar area to a delete button.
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
import com.selnolix.qiniu.adapter.combination.AdjustAdapter;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.model.history.StockPosition;
import com.selnolix.qiniu.net.CombinationApi;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CombinationAdjustActivity extends Activity {

	private static final String TAG = CombinationAdjustActivity.class.getSimpleName();

	private Context context;
	private CombinationDetail combinationDetail;
	private TextView cashPercentView;
	private View cashBar;
	private View deleteButton;
	private View cashLayout;
	private ListView adjustListView;
	private AdjustAdapter stockAdapter;

	/**
	 * Keyed by stock code; kept in step with the list after deletions and additions, and it is the
	 * only source buildAdjustJson reads.
	 */
	private HashMap<String, StockPosition> stockMap;
	private StockClient quoteManager;
	private View loadingView;
	/**
	 * Comes from the intent and defaults to 0 when absent.
	 */
	private int source;

	/**
	 * Number of rows in select state 2; zero shows the cash bar, any other value shows the delete
	 * button.
	 */
	private int selectedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_combination_adjust);
		// initList must run after initViews, because it uses cashBar, context, source and the
		// views set up there.
		initViews();
		initList();
	}

	private void initViews() {
		context = this;
		quoteManager = new StockClient(context);

		source = getIntent().getIntExtra("combination_source", 0);

		// 处理返回
		View backView = findViewById(R.id.tv_title_before);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// 设置标题
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("调整仓位");

		// 设置进度条
		loadingView = findViewById(R.id.pb_loading);
		loadingView.setVisibility(View.GONE);

		// 设置完成按钮的事件回调
		TextView nextView = (TextView) findViewById(R.id.tv_title_next);

		if (source == 0) {
			nextView.setText("下一步");
			nextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((combinationDetail.getStockPositions() == null || combinationDetail.getStockPositions().isEmpty())) {
						ToastUtil.show(context, "您的基金没有加入股票，不能创建基金。");
					} else if (combinationDetail.getCashPercent() == 1.0f) {
						ToastUtil.show(context, "您的股票仓位全部为0.00%，不能有效创建基金，请返回调整仓位。");
					} else {
						Intent intent = new Intent(context, CombinationSetInfoActivity.class);
						intent.putExtra("combination_detail", combinationDetail);
						startActivity(intent);
					}
				}
			});
		} else {
			nextView.setText("完成");
			nextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitAdjust();
				}
			});
		}
		cashBar = findViewById(R.id.view_red);

		// 处理删除选中的股票
		deleteButton = findViewById(R.id.ib_delete_patch);
		deleteButton.setVisibility(View.GONE);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After the marked rows are removed, stockMap is cut down to the codes that remain
				// so removed stocks are left out of the adjustment. selectedCount is reset because
				// no marked rows are left.
				combinationDetail.removeMarked();
				ArrayList<String> keptCodes = new ArrayList<String>();
				for (StockPosition item : combinationDetail.getStockPositions()) {
					keptCodes.add(item.getStockCode());
				}
				stockMap.keySet().retainAll(keptCodes);
				selectedCount = 0;
				// The adapter's remaining cash is reloaded from the detail, since removing stocks
				// can change it.
				stockAdapter.setRemainingCash(combinationDetail.getCashPercent());
				stockAdapter.notifyDataSetChanged();
				showCashLayout();
			}
		});

		nextView.setVisibility(View.VISIBLE);
		cashLayout = findViewById(R.id.layout_cash);
	}

	private void updateCashView() {
		cashPercentView.setText(combinationDetail.getCashPercentText());
		updateCashBar(combinationDetail.getCashPercent());
	}

	private void showCashLayout() {
		updateCashView();
		cashLayout.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.GONE);
	}

	private void showDeleteState() {
		cashLayout.setVisibility(View.GONE);
		deleteButton.setVisibility(View.VISIBLE);
	}

	private void initList() {
		adjustListView = (ListView) findViewById(R.id.list_adjust);
		combinationDetail = (CombinationDetail) getIntent().getSerializableExtra("combination_detail");
		updateCashBar(combinationDetail.getCashPercent());
		stockAdapter = new AdjustAdapter(context, combinationDetail, combinationDetail.getCashPercent());
		stockAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StockPosition stock = (StockPosition) stockAdapter.getItem(position);
				// Only states 1 and 2 toggle and change the count; a row in any other state is
				// left as it is.
				if (stock.getSelectState() == 1) {
					stock.setSelectState(2);
					selectedCount++;
				} else if (stock.getSelectState() == 2) {
					stock.setSelectState(1);
					selectedCount--;
				}
				stockAdapter.notifyDataSetChanged();
				if (selectedCount == 0) {
					showCashLayout();
				} else {
					showDeleteState();
				}
			}
		});
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		addFooterView();
		adjustListView.setAdapter(stockAdapter);
		cashPercentView = (TextView) findViewById(R.id.tv_cash_percent);
		updateCashView();
		stockAdapter.setChangeListener(new AdjustAdapter.OnRemainingCashChangedListener() {

			@Override
			public void onRemainingCashChanged(float cashPercentNew) {
				combinationDetail.setCashPercent(cashPercentNew);
				updateCashView();
			}
		});

		// Stocks passed in from the add screen are added before stockMap is built, so the loop
		// below registers them as well.
		if (source == 1) {
			ArrayList<String> stockIds = getIntent().getStringArrayListExtra("combination_add_stock");
			combinationDetail.addStocks(context, stockIds, false);
			stockAdapter.notifyDataSetChanged();
		}

		stockMap = new HashMap<String, StockPosition>();
		for (StockPosition item : combinationDetail.getStockPositions()) {
			stockMap.put(item.getStockCode(), item);
			// Each hold percent starts at the current summed percent, so an unedited holding
			// produces a cash amount equal to its market value.
			item.setHoldPercent(item.getPercentSum());
		}

		loadPositionQuotes();
	}

	private void addFooterView() {
		View footView = getLayoutInflater().inflate(R.layout.list_item_adjust_add, null);
		footView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openStockSelect();
			}

		});
		adjustListView.addFooterView(footView);
	}

	private void openStockSelect() {
		Intent intent = new Intent(context, CombinationStockSelectedActivity.class);
		if (combinationDetail.getStockPositions() != null) {
			// At most 20 stocks in total; the picker is told how many more are allowed, for
			// example 5 when 15 are held, and it is not opened when none are left.
			int number = 20 - combinationDetail.getStockPositions().size();
			if (number == 0) {
				ToastUtil.show(context, "最多只可选择20只股票");
				return;
			}
			intent.putExtra("select_num", number);
		}
		startActivityForResult(intent, 0);
	}

	/**
	 * 更新现金比重
	 */
	private void updateCashBar(float cashPercent) {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Width is the screen width times the cash fraction; for example 1080 × 0.35 gives 378.
		// The extra 0.1 lifts float results such as 377.99 before the cast truncates.
		cashBar.getLayoutParams().width = (int) (screenWidth * cashPercent + 0.1f);
		cashBar.invalidate();
	}

	/**
	 * 构造调仓参数
	 */
	private JSONObject buildAdjustJson() {
		JSONObject combinationJson = new JSONObject();
		try {
			combinationJson.putOpt("Id", combinationDetail.getCombinationInfo().getId());
			JSONArray stocksJson = new JSONArray();
			Set<String> keySet = stockMap.keySet();
			for (String key : keySet) {
				StockPosition item = stockMap.get(key);
				// Stocks with a zero hold percent are not sent.
				if (item != null && item.getHoldPercent() != 0) {
					JSONObject json = new JSONObject();
					stocksJson.put(json);
					json.putOpt("StockCode", key);
					int cash;
					// New stocks (percentSum 0) take hold × total cash, for example 0.1 × 50000 =
					// 5000. Existing stocks scale market value by hold/percentSum, for example
					// 10000 × 0.3 / 0.2 = 15000. The cast truncates.
					if (item.getPercentSum() == 0) {
						cash = (int) (item.getHoldPercent() * combinationDetail.getTotalCash());
					} else {
						cash = (int) (item.getMarketValue() * item.getHoldPercent() / item.getPercentSum());
					}
					json.putOpt("Cash", String.valueOf(cash));
					// Existing holdings send their recorded price, while new stocks send the
					// latest quote price.
					if (item.getPercentSum() > 0) {
						json.putOpt("CurPrice", String.valueOf(item.getPrice()));
					} else {
						json.putOpt("CurPrice", String.valueOf(item.getQuotePrice()));
					}
				}
			}
			combinationJson.putOpt("RePosItems", stocksJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return combinationJson;
	}

	/**
	 * 提交调仓
	 */
	private void submitAdjust() {
		JSONObject dataObject = buildAdjustJson();
		// An empty RePosItems array means every remaining stock has a zero weight, so nothing is
		// submitted.
		if (dataObject == null || dataObject.optJSONArray("RePosItems").length() == 0) {
			ToastUtil.show(context, "您还没有做任何改动");
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		String uin = new UserPrefs(context).getUin();
		CombinationApi.getInstance(context).adjustCombination(uin, dataObject, new ResponseCallback() {

			@Override
			public void onSuccess(Object result) {
				loadingView.setVisibility(View.GONE);
				ToastUtil.show(context, "调仓成功");
				finish();
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				loadingView.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * 获取行情信息
	 */
	private void loadPositionQuotes() {
		ArrayList<String> stockList = new ArrayList<String>();
		for (StockPosition stock : combinationDetail.getStockPositions()) {
			stockList.add(stock.getStockCode());
		}
		fetchQuotes(stockList);
	}

	private void fetchQuotes(ArrayList<String> stockList) {
		// Codes are joined with a trailing comma, for example "600000,000001,".
		String stockIDs = "";
		for (String stockCode : stockList) {
			stockIDs += stockCode + ",";
		}
		if (stockIDs != "") {
			loadingView.setVisibility(View.VISIBLE);
			quoteManager.requestQuotes(stockIDs, 5, new ResponseCallback() {
				@Override
				public void onSuccess(Object result) {
					loadingView.setVisibility(View.GONE);
					@SuppressWarnings("unchecked")
					HashMap<String, StockTradeInfo> stockTradeInfoAll = (HashMap<String, StockTradeInfo>) result;
					// Positions missing from the response keep their earlier trade info.
					for (StockPosition stockPosition : combinationDetail.getStockPositions()) {
						StockTradeInfo stockTradeInfo = stockTradeInfoAll.get(stockPosition.getStockCode());
						if (stockTradeInfo != null) {
							stockPosition.setTradeInfo(stockTradeInfo);
						}
					}
					stockAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int errorCode, String errorString) {
					loadingView.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than 1 is read as a list of picks from the stock picker.
		if (resultCode != 1) {
			ArrayList<String> selectList = data.getStringArrayListExtra("select_items");
			if (selectList == null || selectList.isEmpty()) {
				ToastUtil.show(context, "您没有添加任何股票");
				return;
			}
			addStocks(selectList, false);
		}
	}

	/**
	 * Adds the picked codes, refreshes the list and fetches quotes only for them. Codes not yet in
	 * stockMap are registered with a hold percent of 0, so they are not submitted until they are
	 * given a weight. Existing entries keep their edited percentages.
	 */
	private void addStocks(ArrayList<String> selectList, boolean isFromInit) {
		combinationDetail.addStocks(context, selectList, isFromInit);
		stockAdapter.notifyDataSetChanged();
		fetchQuotes(selectList);

		for (StockPosition item : combinationDetail.getStockPositions()) {
			if (!stockMap.containsKey(item.getStockCode())) {
				stockMap.put(item.getStockCode(), item);
				item.setHoldPercent(0);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking uses the class's simple name and is closed in onPause.
		com.stats.agent.Analytics.onPageStart(TAG);
		com.stats.agent.Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.stats.agent.Analytics.onPageEnd(TAG);
		com.stats.agent.Analytics.onPause(this);
	}

}
