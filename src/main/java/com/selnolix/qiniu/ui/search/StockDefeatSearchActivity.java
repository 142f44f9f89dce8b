/*
 * Loads the full stock list once from StockClient, filters it on every text change and returns the
 * tapped stock's code as the activity result. matches and the adapter's strings are filled side by
 * side, so a tapped position indexes matches directly. The list stays empty until the load
 * succeeds.
 */
package com.selnolix.qiniu.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.SearchStockInfo;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择求败股票: finds a stock by code or name and returns its code as "intent_flag_stockcode"; the stock in
 * "intent_flag_filter_stockcode" (the fighter's) is not offered.
 */
public class StockDefeatSearchActivity extends Activity {
	/**
	 * stocks is replaced as a whole when the load succeeds; it starts empty, so a search before
	 * then lists nothing.
	 */
	private List<SearchStockInfo> stocks = new ArrayList<SearchStockInfo>();
	private final List<SearchStockInfo> matches = new ArrayList<SearchStockInfo>();
	private ArrayAdapter<String> adapter;
	private EditText searchInput;
	private String filterCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_defeat_search);
		filterCode = getIntent().getStringExtra("intent_flag_filter_stockcode");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.lv_search_stock);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position maps to matches because search adds to matches and to the adapter in
				// the same order.
				data.putExtra("intent_flag_stockcode", matches.get(position).getCode());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		searchInput = (EditText) findViewById(R.id.et_search_stock);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search();
			}
		});
		new StockClient(this).loadStockBase(new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				try {
					// On a parse error stocks keeps its previous value, and the search runs over
					// that.
					stocks = SearchStockInfo.parseList((JSONObject) object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The search runs again so that text typed before the load finished is applied.
				search();
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
	}

	/**
	 * Lists the stocks whose code starts with the input or whose name holds it.
	 */
	private void search() {
		String keyword = searchInput.getText().toString().trim();
		matches.clear();
		adapter.clear();
		for (SearchStockInfo stock : stocks) {
			// The code must begin with the keyword, but the name may hold it anywhere: "60"
			// matches code 600000 and not 160600, and blank text matches every stock.
			boolean found = stock.getCode().startsWith(keyword) || stock.getName().contains(keyword);
			// Only stocks of type 0 are offered, and the filtered code is skipped; a missing
			// filter extra is null, which equals no code, so nothing is skipped.
			if (found && stock.getType() == 0 && !stock.getCode().equals(filterCode)) {
				matches.add(stock);
				adapter.add(stock.getName() + "  " + stock.getCode());
			}
		}
	}

	public void onBack(View view) {
		finish();
	}
}
