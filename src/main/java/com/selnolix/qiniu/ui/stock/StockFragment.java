/*
 * A ListView built in code. Each onCreateView requests quotes for all
 * QuotationsFragment.INDEX_CODES in one call, then fills a plain string list with one row per
 * index that answered, in INDEX_CODES order.
 */
package com.selnolix.qiniu.ui.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.StockInfo;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.net.StockClient;
import com.selnolix.qiniu.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 行情: the quotes of the main indexes, the first tab of the anchor's live screen.
 */
public class StockFragment extends BaseFragment {
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		loadQuotes();
		return listView;
	}

	private void loadQuotes() {
		StringBuilder codes = new StringBuilder();
		for (String code : QuotationsFragment.INDEX_CODES) {
			// Joined with a trailing comma: "000001,399001,399006,399300,".
			codes.append(code).append(',');
		}
		new StockClient(getActivity()).requestQuotes("", codes.toString(), -1, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				HashMap<String, StockInfo> quotes = (HashMap<String, StockInfo>) object;
				List<String> rows = new ArrayList<String>();
				for (String code : QuotationsFragment.INDEX_CODES) {
					// The answer map is looked up by the key a StockInfo built with type 1 gives
					// for the code. A code missing from the answer gets no row.
					StockInfo quote = quotes.get(new StockInfo(code, null, 1).getQuoteKey());
					if (quote != null) {
						rows.add(adapter.getContext().getString(R.string.live_index_quote, quote.getName(), quote.getPriceText(), quote.getPercentText()));
					}
				}
				// Clearing before adding makes each answer replace the rows instead of appending
				// to them.
				adapter.clear();
				adapter.addAll(rows);
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
	}
}
