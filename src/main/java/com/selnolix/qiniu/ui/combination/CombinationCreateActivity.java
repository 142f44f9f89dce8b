/*
 * Builds a new combination from a stock selection. The static selectedStockCodes set holds the
 * selection: initData empties it and hands it to SelectedStockAdapter, and the title's next action
 * copies it into a list for createCombination. Typing in the search box replaces stockList with
 * StockSearcher results, and tapping a row opens the stock trade detail screen. Three selection
 * screens and the trade detail screen are all started for a result, and onActivityResult feeds
 * their "select_items" list into createCombination. createCombination fills a fresh
 * CombinationDetail and opens CombinationAdjustActivity with source 0.
 */
package com.selnolix.qiniu.ui.combination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.SelectedStockAdapter;
import com.selnolix.qiniu.db.stock.StockSearcher;
import com.selnolix.qiniu.model.SearchStockInfo;
import com.selnolix.qiniu.model.history.CombinationDetail;
import com.selnolix.qiniu.model.history.CombinationInfo;
import com.selnolix.qiniu.model.sync.SyncRequest;
import com.selnolix.qiniu.net.RequestManager;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;
import com.selnolix.qiniu.util.SearchInputHelper;
import com.selnolix.qiniu.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CombinationCreateActivity extends Activity {

    private static final String TAG = CombinationCreateActivity.class.getSimpleName();

    /**
     * Static, so the selection outlives any one instance and is shared by every instance and by
     * removeSelectedStock. It is emptied in initData and when back finishes the screen.
     */
    public static Set<String> selectedStockCodes = new HashSet<String>();
    protected StockSearcher stockSearcher;

    protected SelectedStockAdapter adapter;
    private ListView stockListView;
    private EditText searchInput;
    /**
     * The adapter's backing list. filterStocks and clearSearch change it in place and then notify,
     * so it must stay the same object the adapter was built with.
     */
    private List<SearchStockInfo> stockList = null;
    /**
     * Overwritten in initData from the "select_num" extra, with 20 when the extra is absent, and
     * then passed to the adapter.
     */
    private int selectNum = 20;

    private CombinationDetail combinationManager;
    private Context context;
    private SearchInputHelper searchInputHelper;

    /**
     * Only onTextChanged acts, so every edit runs filterStocks with the whole current text. This
     * includes clearSearch's setText("").
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterStocks(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combination_create);
        // The sync request with 32 is sent with no callback before the views exist, and no
        // response is handled here.
        SyncRequest request = new SyncRequest(this, 32);
        RequestManager.getInstance(this).send(request, null);
        // initViews must run before initData, because initData sets the adapter on stockListView,
        // which initViews looks up.
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onPageStart(TAG);
        com.stats.agent.Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd(TAG);
        com.stats.agent.Analytics.onPause(this);
    }

    private void initViews() {
        // The open...Select methods and createCombination use this field.
        context = this;
        ((TextView) findViewById(R.id.title)).setText(R.string.combination_create_title);
        TextView titleNextView = (TextView) findViewById(R.id.tv_title_next);
        titleNextView.setText("下一步");
        titleNextView.setVisibility(View.VISIBLE);
        titleNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The set is copied into an ArrayList because createCombination takes one. HashSet
                // iteration order is unspecified, so the codes passed on are not in selection
                // order.
                ArrayList<String> stockCodes = new ArrayList<String>();
                for (String code : selectedStockCodes) {
                    stockCodes.add(code);
                }
                createCombination(stockCodes);
            }
        });

        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(searchWatcher);
        searchInputHelper = new SearchInputHelper(this, searchInput);
        searchInputHelper.focus();

        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchInputHelper.focus();
                searchInputHelper.showSoftInput();
                // Returning false lets the EditText still handle the touch normally after focus
                // and the keyboard are forced.
                return false;
            }
        });

        stockListView = (ListView) findViewById(R.id.stock_list);

        stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchStockInfo data = (SearchStockInfo) adapter.getItem(position);
                if (data != null) {
                    Intent intent = new Intent(CombinationCreateActivity.this, StockTradeDetailActivity.class);
                    intent.putExtra("intent_flag_stockname", data.getName());
                    intent.putExtra("intent_flag_stockcode", data.getCode());
                    // Request code 0 is the same as for the three selection screens, and
                    // onActivityResult does not tell them apart.
                    startActivityForResult(intent, 0);
                }
            }
        });
        // The empty view shows whenever stockList is empty, both before any query and after
        // clearSearch.
        stockListView.setEmptyView(findViewById(R.id.empty_view));

        findViewById(R.id.btn_combination_create_stock_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavoriteSelect();
            }
        });

        findViewById(R.id.btn_combination_create_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopicSelect();
            }
        });

        findViewById(R.id.btn_combination_create_rzrq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRzrqSelect();
            }
        });
    }

    private void initData() {
        combinationManager = new CombinationDetail();
        combinationManager.setCombinationInfo(new CombinationInfo());
        // Authority 2 is set on the new info before any stock is added. createCombination later
        // clears the manager but keeps this same manager object.
        combinationManager.getCombinationInfo().setAuthority(2);


        stockSearcher = new StockSearcher(this, true);

        // The set is emptied before it is handed to the adapter, so a selection left by an earlier
        // instance is not shown.
        selectedStockCodes.clear();
        Intent intent = getIntent();
        selectNum = intent.getIntExtra("select_num", 20);

        stockList = new ArrayList<>();
        adapter = new SelectedStockAdapter(this, stockList, selectedStockCodes, selectNum);
        stockListView.setAdapter(adapter);
    }

    private void filterStocks(String queryStr) {
        // An empty query leaves the current results untouched, and clearing is left to
        // clearSearch. A non-empty query replaces the list wholesale. For example, typing "60" and
        // then "600" runs two searches, and the second result replaces the first.
        if (!TextUtils.isEmpty(queryStr)) {
            stockList.clear();
            List<SearchStockInfo> filterList = stockSearcher.search(queryStr);
            stockList.addAll(filterList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Back works in two steps. While results are listed, the first back only clears the search.
     * With an empty list, the selection is dropped and the screen finishes. The View parameter is
     * unused, and onBackPressed passes null.
     */
    public void onBack(View view) {
        int len = stockList.size();
        if (len > 0) {
            clearSearch();
        } else {
            selectedStockCodes.clear();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBack(null);
    }

    private void clearSearch() {
        // Resetting the text fires filterStocks with an empty string, which does nothing. The
        // explicit clear below is what empties the list.
        searchInput.setText("");
        searchInputHelper.hideSoftInput();
        stockList.clear();
        adapter.notifyDataSetChanged();
    }

    private void openFavoriteSelect() {
        Intent intent = new Intent(context, CombinationStockFavoriteSelectedActivity.class);
        startActivityForResult(intent, 0);
    }

    private void openTopicSelect() {
        Intent intent = new Intent(context, CombinationTopicSelectedActivity.class);
        startActivityForResult(intent, 0);
    }

    private void openRzrqSelect() {
        Intent intent = new Intent(context, CombinationRZRJSelectedActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code except 1 with data counts, whichever screen returned it. A missing
        // "select_items" reaches createCombination as null and gets the empty-selection message.
        if (resultCode != 1 && data != null) {
            ArrayList<String> selectList = data.getStringArrayListExtra("select_items");
            createCombination(selectList);
        }
    }

    private void createCombination(ArrayList<String> stockCodes) {
        if (stockCodes == null || stockCodes.isEmpty()) {
            ToastUtil.show(context, "您还没有选择任何股票，不可创建基金");
        } else {
            // Clearing first means each next press or returned selection rebuilds the combination
            // from only the given codes, rather than adding them to earlier ones.
            combinationManager.clear();

            combinationManager.addStocks(context, stockCodes, true);

            Intent intent = new Intent(context, CombinationAdjustActivity.class);
            intent.putExtra("combination_detail", combinationManager);
            // Source 0 is used here, while CombinationDetailActivity passes 2 when it opens the
            // same screen for an existing combination.
            intent.putExtra("combination_source", 0);
            startActivity(intent);
        }
    }

    /**
     * Static, so code without an instance can drop a code from the shared selection. Removing a
     * code that is not in the set has no effect.
     */
    public static void removeSelectedStock(String code) {
        selectedStockCodes.remove(code);
    }
}
