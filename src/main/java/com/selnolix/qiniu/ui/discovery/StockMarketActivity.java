/*
 * Shows a stock market screen with two lists: the user's holdings with live quotes, and a list of
 * hottest stock groups that appears when the user holds nothing or picks that tab. onCreate builds
 * the views and, when a network is available, starts loadPositions. A non-empty holdings result
 * chains into loadPositionTradeInfo, which attaches quotes and fills the holdings list. An empty
 * result switches mode to 1 and chains loadHottestStocks into loadHottestTradeInfo. The mode field
 * is shared by the tab listener and the async callbacks: holdings results are applied only while
 * mode is 2, so a reply that arrives after a tab switch does not refill the holdings list.
 */
package com.selnolix.qiniu.ui.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.HotStockAdapter;
import com.selnolix.qiniu.adapter.PositionAdapter;
import com.selnolix.qiniu.model.StockGroupBase;
import com.selnolix.qiniu.model.StockOrder;
import com.selnolix.qiniu.model.StockPosition;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.net.HoldingApi;
import com.selnolix.qiniu.net.MarketRequest;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.ui.search.StockSearchActivity;
import com.selnolix.qiniu.ui.stock.RankMenuWindow;
import com.selnolix.qiniu.ui.stock.StockDealActivity;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.NetworkUtils;
import com.stats.agent.Analytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能说明：股市行情
 * */
public class StockMarketActivity extends Activity {
	// =========================================================
    // 变量
	// =========================================================
    private StockClient stockInfoRequest;
    
    /**
     * Same object as this activity, kept in a field so the anonymous listeners and callbacks can
     * pass it without qualifying the outer instance.
     */
    private Context context;
    /**
     * Title bar container; showRankMenu uses its height to place the rank popup level with the
     * bottom of the bar.
     */
    private View titleLayout;
	/**
	 * Overlay that is shown while the rank popup is open and hidden again by the popup's dismiss
	 * listener.
	 */
	private View maskView;
	
    // 变量-UI元素
    private Button btnStockSearch;
    
    /**
     * Tab pair switched by TabClickListener; the selected tab is also disabled, so tapping it
     * again does nothing.
     */
    private View myPositionTab;
    private View hottestStockTab;
    
    /**
     * Single-tab header shown when the user has no holdings (mode 1); the two-tab header below is
     * shown instead when holdings exist in mode 2.
     */
    private View hottestTabOnly;
    private View myPositionOrHottestTab;
    
    private ListView myPositionListView;
    private PositionAdapter positionAdapter;// 持仓adapter
    
    private TextView rankMenuText;// 排行
    
    private ProgressBar loadingBar;
    
    // 变量-网络请求
    private MarketRequest marketRequest;
    
    // 变量-数据源
    private StockOrder stockOrder = null;
    
    /**
     * Backing list owned by positionAdapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private ArrayList<StockPosition> myPositions;// 用户持仓实体类
    
    // 当前模式: 1 无持仓, 2 我的持仓, 3 最热个股
    private int mode;
    
    // Whether the current position load should fail without showing an error.
    private boolean positionLoadSilent;
    
    /**
     * Backing list of hottestAdapter, replaced in place by loadHottestTradeInfo.
     */
    private ArrayList<StockGroupBase> hottestGroups;// 推荐列表
    
    private HotStockAdapter hottestAdapter;// 推荐列表-adapter
    
    private ListView hottestListView;
    // =========================================================
    // Activity相关方法区域
	// =========================================================
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_stockmarket);
        
        context = this;
        
        stockInfoRequest = new StockClient(context);
        marketRequest = MarketRequest.getInstance(context);
        
        // initViews must run before any load, because it creates loadingBar and the lists that the
        // load callbacks touch.
        initViews();
        
        // 加载用户持仓
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadingBar.setVisibility(View.VISIBLE);
            // false makes a failure show an error to the user, unlike the reload from the holdings
            // tab, which passes true.
            loadPositions(false);
        } else {
            Toast.makeText(context,
                    getResources().getString(R.string.network_unconnected),
                    Toast.LENGTH_SHORT).show();
        }
        
        Analytics.onEvent(context, "StockMarketFragment");
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired with onPause, which ends the same page name.
        Analytics.onPageStart("StockMarketFragment");
        Analytics.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd("StockMarketFragment");
        Analytics.onPause(this);
    }
    
    // =========================================================
    // 初始化
	// =========================================================
    
    /**
     * 加载页面元素.
     * */
    private void initViews() {
        // Title Bar
        // ---------
        // title - default
        mode = 2;
        // mode is set to 2 (holdings first) just above, so the first position load fills the
        // holdings list; titleLayout is kept for the popup offset math.
        titleLayout = findViewById(R.id.layout_title);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.market_title);
        
        // The right-hand title text doubles as the button that opens the rank menu.
        rankMenuText = (TextView) findViewById(R.id.tv_title_next);
        rankMenuText.setVisibility(View.VISIBLE);
        rankMenuText.setText(R.string.market_menu_rank);
        
        rankMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRankMenu();
            }
        });
        
        // content
        // ----------
        loadingBar = (ProgressBar) findViewById(R.id.content_loading);
        
        btnStockSearch = (Button) findViewById(R.id.btn_stock_search);
        btnStockSearch.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StockSearchActivity.class);
                intent.putExtra("intent_flag_jump", 2);
                startActivity(intent);
            }
        });
        
        myPositionTab = findViewById(R.id.stock_myposition_tab);
        hottestStockTab = findViewById(R.id.stock_hotteststock_tab);
        // Both tabs share one listener class, which tells them apart by comparing the clicked
        // view.
        myPositionTab.setOnClickListener(new TabClickListener());
        hottestStockTab.setOnClickListener(new TabClickListener());
        // The holdings tab starts selected to match the initial mode 2.
        myPositionTab.setSelected(true);
        
        hottestTabOnly = findViewById(R.id.stock_hottest_tab_only);
        myPositionOrHottestTab = findViewById(R.id.stock_myposition_or_hotteststock_tab);
        
        myPositionListView = (ListView) findViewById(R.id.my_position_listview);
        // Both lists share ItemClickListener, which checks the parent view to decide how to read
        // the tapped row.
        myPositionListView.setOnItemClickListener(new ItemClickListener());
        myPositions = new ArrayList<StockPosition>();
        // The adapter holds the same list object, so a later clear and addAll followed by
        // notifyDataSetChanged updates the rows.
        positionAdapter = new PositionAdapter(context, myPositions);
        myPositionListView.setAdapter(positionAdapter);
        
        hottestListView = (ListView) findViewById(R.id.stock_hottest_listview);
        hottestListView.setOnItemClickListener(new ItemClickListener());
        hottestGroups = new ArrayList<StockGroupBase>();
        hottestAdapter = new HotStockAdapter(context, hottestGroups);
        hottestListView.setAdapter(hottestAdapter);
        
        maskView = findViewById(R.id.view_mask);
        maskView.setVisibility(View.GONE);
    }
    
    /**
     * <b> 功能说明：</b>显示据排行菜单,定位方法<br/>
     * 
     * <br/>
     */
    private void showRankMenu() {
        int offsetX = 0;
        int offsetY = 0;
        
        RankMenuWindow popWindow = new RankMenuWindow(this);
        // showAsDropDown puts the popup's left edge at the anchor's left plus this offset, so the
        // popup's right edge ends 83px right of the text's centre. For example, a 100px-wide text
        // and a 300px popup give 50 + 83 - 300 = -217, which shifts the popup to the left of the
        // anchor.
        offsetX = (// 控件宽
        rankMenuText.getWidth() / 2
                + 64 + 19
                // 减去window宽
                - popWindow.getWidth());
        
        // Moves the popup down from the anchor's bottom to the bottom of the title bar when the
        // text sits directly in the bar. For example, a 120px bar with a 40px text at top 40 gives
        // 120 - 40 - 40 = 40, so the popup drops from the text bottom (80) to the bar bottom
        // (120).
        offsetY = titleLayout.getHeight() - rankMenuText.getHeight() - rankMenuText.getTop();
        popWindow.showAsDropDown(rankMenuText, offsetX, offsetY);
        
        // The mask is shown before the dismiss listener is set; only that listener hides it again.
        maskView.setVisibility(View.VISIBLE);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
            }
        });
    }
    
    
    /**
     * 功能说明：加载个人持仓列.<br/>
     * 无持仓时改为加载最热个股
     * */
    private synchronized void loadPositions(final boolean autoRefresh) {
        // Stored in a field so that loadPositionTradeInfo, which runs in a later callback, applies
        // the same rule on whether to show an error.
        positionLoadSilent = autoRefresh;
        // 加载个人持仓列表
        HoldingApi.getInstance(context).queryPositions(new ResponseCallback() {
            
            @Override
            public void onFailure(int code, String msg) {
                loadingBar.setVisibility(View.GONE);
                // A silent reload hides the spinner but shows no error dialog.
                if (!autoRefresh) {
                    ErrorUtil.showError(context, code);
                }
            }
            
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object requestData) {
                final ArrayList<StockPosition> stockMyPositionArray = (ArrayList<StockPosition>) requestData;
                if (myPositions != null) {
                    // 服务器返回数据
                    if (stockMyPositionArray.size() > 0) {
                        // Holdings are shown only while the holdings tab is active; in mode 3 this
                        // result is dropped.
                        if (mode == 2) {// 持仓优先模式
                            hottestTabOnly.setVisibility(View.GONE);
                            myPositionOrHottestTab.setVisibility(View.VISIBLE);
                            // The spinner stays visible until the quote request finishes.
                            loadPositionTradeInfo(stockMyPositionArray);
                        }
                    } else {
                        // 无持仓，加载最热个股
                        Logger2.debug("StockMarketFragment",
                                "无持仓，获取“最热个股”" + "size:" + stockMyPositionArray.size() + "status"
                                        + mode);
                        
                        // Mode 1 marks that the user has no holdings, so the single hottest header
                        // replaces the two tabs.
                        mode = 1;
                        
                        hottestTabOnly.setVisibility(View.VISIBLE);
                        myPositionOrHottestTab.setVisibility(View.GONE);
                        loadHottestStocks();
                    }
                } else {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * <b> 功能说明：</b>加载持仓具体详情<br/>
     * 
     * @param stockMyPositionArray
     */
    private synchronized void loadPositionTradeInfo(
            final ArrayList<StockPosition> stockMyPositionArray) {
        // Builds a comma-joined code list with a trailing comma; for example, codes A and B give
        // "A,B,".
        String str = "";
        for (StockPosition position : stockMyPositionArray) {
            str += position.getStockCode() + ",";
        }
        
        // The reply is read as a map from stock code to trade info.
        stockInfoRequest.requestQuotes(str, 5, new ResponseCallback() {
            @Override
            public void onFailure(int code, String msg) {
                loadingBar.setVisibility(View.GONE);
                // Reads the field rather than a parameter, so it reflects the most recent
                // loadPositions call.
                if (!positionLoadSilent) {
                    ErrorUtil.showError(context, code);
                }
            }
            
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object requestData) {
                loadingBar.setVisibility(View.GONE);
                HashMap<String, StockTradeInfo> stockTradeInfoAll = (HashMap<String, StockTradeInfo>) requestData;
                for (StockPosition stockPosition : stockMyPositionArray) {
                    // A code that is missing from the map sets null trade info on that position.
                    stockPosition.setTradeInfo(stockTradeInfoAll.get(stockPosition.getStockCode()));
                }
                
                // Checked again because the user may have switched tabs while the quotes were
                // loading.
                if (mode == 2) {
                    // Contents are replaced in place, because the adapter keeps its reference to
                    // myPositions.
                    myPositions.clear();
                    myPositions.addAll(stockMyPositionArray);
                    positionAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    /**
     * 功能说明：加载最热个股.<br/>
     * 无传入参数
     * */
    private synchronized void loadHottestStocks() {
        // 加载最热个股
        stockInfoRequest.queryHottestStocks(new ResponseCallback() {
            
            @Override
            public void onFailure(int code, String msg) {
                // A hottest-list failure only hides the spinner and is never reported to the user,
                // whatever the mode.
                loadingBar.setVisibility(View.GONE);
            }
            
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object requestData) {
                final ArrayList<StockGroupBase> stockHottestGroupArray = (ArrayList<StockGroupBase>) requestData;
                loadHottestTradeInfo(stockHottestGroupArray);
            }
        });
    }
    
    /**
     * 功能说明：加载最热个股成交信息.<br/>
     * 传入参数:stockHottestGroupArray<br/>
     * 无返回
     * */
    private synchronized void loadHottestTradeInfo(
            final ArrayList<StockGroupBase> stockHottestGroupArray) {
        // An empty group list ends the chain: the spinner is hidden and the current hottest list
        // is kept.
        if (stockHottestGroupArray.size() == 0) {
            loadingBar.setVisibility(View.GONE);
        } else {
            String stockIdss = "";
            for (StockGroupBase group : stockHottestGroupArray) {
                // No separator is added between groups here, so the query is the groups' id
                // strings joined end to end.
                stockIdss += group.getStockIdString();
            }
            stockInfoRequest.requestQuotes(stockIdss, 4,
                    new ResponseCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            loadingBar.setVisibility(View.GONE);
                        }
                        
                        @Override
                        @SuppressWarnings("unchecked")
                        public void onSuccess(Object requestData) {
                            loadingBar.setVisibility(View.GONE);
                            HashMap<String, StockTradeInfo> stockTradeInfoAll = (HashMap<String, StockTradeInfo>) requestData;
                            
                            for (StockGroupBase group : stockHottestGroupArray) {
                                // Each group gets a fresh list of quotes for its own ids, in
                                // getStockIds order; ids that have no quote are skipped.
                                ArrayList<StockTradeInfo> stockTradeSub = new ArrayList<StockTradeInfo>();
                                for (String key : group.getStockIds()) {
                                    if (stockTradeInfoAll.get(key) != null) {
                                        // A new StockTradeInfo is built from the map entry, so
                                        // setting the description below does not change the entry
                                        // in the map, and a stock listed in two groups can carry a
                                        // different description in each.
                                        StockTradeInfo perstockInfo = new StockTradeInfo(
                                                stockTradeInfoAll.get(key));
                                        perstockInfo.setDescription(group.getStockDescriptions().get(key));
                                        if (perstockInfo != null) {
                                            stockTradeSub.add(perstockInfo);
                                        }
                                    }
                                }
                                // Replaces whatever trade infos the group held before.
                                group.setTradeInfos(stockTradeSub);
                            }
                            
                            // The list is cleared in every mode, so the new groups replace
                            // what it already holds.
                            hottestGroups.clear();
                            hottestGroups.addAll(stockHottestGroupArray);
                            // Runs in every mode, so the hottest list is refreshed even while it
                            // is hidden behind the holdings tab.
                            hottestAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    // =========================================================
    // Widget 相关方法区域
	// =========================================================
    public void onBack(View view) {
        // Takes a View so it can serve as a click handler; it just closes the screen.
        finish();
    }
    
    // =========================================================
    // inner class 内部类
	// =========================================================
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both tabs are cleared first; then the tapped tab is selected and disabled, and the
            // other is re-enabled.
            myPositionTab.setSelected(false);
            hottestStockTab.setSelected(false);
            
            if (v == myPositionTab) {
                mode = 2;
                myPositionListView.setVisibility(View.VISIBLE);
                hottestListView.setVisibility(View.GONE);
                
                hottestStockTab.setSelected(false);
                hottestStockTab.setEnabled(true);
                
                myPositionTab.setSelected(true);
                myPositionTab.setEnabled(false);
                
                loadingBar.setVisibility(View.VISIBLE);
                // true keeps errors silent on this reload, and the result is applied only while
                // mode is still 2.
                loadPositions(true);
            } else if (v == hottestStockTab) {
                mode = 3;
                myPositionListView.setVisibility(View.GONE);
                hottestListView.setVisibility(View.VISIBLE);
                
                hottestStockTab.setSelected(true);
                hottestStockTab.setEnabled(false);
                
                myPositionTab.setSelected(false);
                myPositionTab.setEnabled(true);
                
                loadingBar.setVisibility(View.VISIBLE);
                // The hottest chain never reports failures, so it needs no silent flag.
                loadHottestStocks();
            }
        }
    }
    
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The parent view shows which of the two lists was tapped.
            if (parent == myPositionListView) {
                StockPosition stockData = (StockPosition) positionAdapter.getItem(position);
                Intent intent = new Intent(context, StockDealActivity.class);
                intent.putExtra("intent_flag_stockcode", stockData.getStockCode());
                startActivity(intent);
                Analytics.onEvent(context, "mMyPositionListView");
                
            } else if (parent == hottestListView) {
                // Only rows of view type 1 hold a StockTradeInfo and open the deal screen; taps on
                // other row types are still counted in analytics.
                if (hottestAdapter.getItemViewType(position) == 1) {
                    StockTradeInfo stock = (StockTradeInfo) hottestAdapter.getItem(position);
                    Intent intent = new Intent(context, StockDealActivity.class);
                    intent.putExtra("intent_flag_stockcode", stock.getCode());
                    startActivity(intent);
                }
                
                Analytics.onEvent(context, "mStockHottestListView");
            }
        }
    }
    
    /**
     * 功能说明：交易数据刷新.<br/>
     * 无传入参数<br/>
     * 无列表返回
     * */
    private Runnable refreshRunnable = new Runnable() {
        
        @Override
        public void run() {
            // Runs the same silent holdings reload that the holdings tab triggers.
            loadPositions(true);
        }
    };
}
