package com.selnolix.qiniu.ui.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.net.NewsService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 资讯: the latest news flashes of the market, the last tab of the anchor's live screen.
 */
public class NewsFragment extends BaseFragment {
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		NewsService.getInstance(getActivity()).getNewsList("00-0000000", -1, 0, 0, 0, 20, new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				try {
					for (NewsItem item : NewsItem.parseList("00-0000000", (JSONObject) object)) {
						adapter.add(item.getTitle());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
			}
		});
		return listView;
	}
}
