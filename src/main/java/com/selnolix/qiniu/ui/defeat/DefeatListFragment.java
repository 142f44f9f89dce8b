/*
 * Shows a paged, pull-to-refresh list of Defeat items of one type, fetched through DefeatClient.
 * Each onResume rebuilds the list and adapter and requests the first page. Pulling down resets the
 * offset and requests again, while pulling up requests the next page from the current offset.
 * Every response goes through DefeatDataCallback, which stops the list's spinners, merges the data
 * in onDataLoaded and switches between the list, the empty view and the loading bar. Subclasses
 * choose the list type by overriding getType.
 */
package com.selnolix.qiniu.ui.defeat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.adapter.DefeatListAdapter;
import com.selnolix.qiniu.model.Defeat;
import com.selnolix.qiniu.net.DefeatClient;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.DefeatManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DefeatListFragment extends Fragment {

	/**
	 * Index of the first item of the next page to request; while it is zero, the next response
	 * replaces the list instead of adding to it.
	 */
	private int offset = 0;

	private DefeatClient api;

	private View rootView;
	private DefeatActivity activity;
	private DefeatManager manager;

	private ArrayList<Defeat> items;
	private DefeatListAdapter adapter;
	private TextView emptyView;
	private XListView listView;
	private ProgressBar loadingBar;

	private int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// reuse fragment
		if (rootView != null) {
			// A View can have only one parent, so the cached root is detached from its old
			// container before the framework attaches it again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_defeat, container, false);
			// Only the first creation inflates and wires the views; later calls return the same
			// rootView with its listeners still attached.
			activity = (DefeatActivity) getActivity();
			manager = DefeatManager.getInstance(activity);
			initViews(rootView);
			initApi();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the fragment reloads from the first page instead
		// of keeping the earlier items.
		setupList(rootView);
	}

	private void initViews(View rootView) {

		if (loadingBar == null) {
			loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		}
		loadingBar.setVisibility(View.VISIBLE);

		emptyView = (TextView) rootView.findViewById(R.id.tv_defeat_empty);
		emptyView.setVisibility(View.GONE);

		listView = (XListView) rootView.findViewById(R.id.list_defeat);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setVisibility(View.GONE);
		// onRefresh() is the refresh path and onLoadMore() is the load-more path.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				DefeatListFragment.this.onRefresh();
			}
			
			@Override
			public void onLoadMore() {
				requestPage();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of adapter positions, so the leading row becomes -1
				// and openDetail's range check drops it.
				openDetail(position - 1);
			}
		});
	}

	private void initApi() {
		api = DefeatClient.getInstance(activity);
	}

	private void openDetail(int position) {
		if (position < 0 || position >= items.size()) {
			return;
		}

		Defeat defeat  = items.get(position);
		if (defeat != null) {
			// The item is stored in the shared DefeatManager before the detail screen starts, and
			// the intent carries only its id.
			manager.saveDefeat(defeat);
			Intent intent = new Intent(activity, DefeatDetailActivity.class);
			intent.putExtra("id", defeat.getId());
			startActivity(intent);
		}
	}

	private void setupList(View rootView) {

		type = getType();

		offset = 0;

		items = new ArrayList<Defeat>();
		adapter = new DefeatListAdapter(items, activity);
		listView.setAdapter(adapter);

		requestPage();

	}

	private void onDataLoaded(Object data) {

		ArrayList<Defeat> parsed = new ArrayList<Defeat>();
		// A parse error adds nothing and turns load-more off; otherwise a response at offset 0
		// replaces the items and any later response appends to them.
		try {
			JSONObject json = (JSONObject) data;
			parsed.addAll(Defeat.parseList(json, activity));
		} catch (JSONException e) {
			e.printStackTrace();
			listView.setPullLoadEnable(false);
			return;
		}

		if (offset == 0) {
			items.clear();
		}
		items.addAll(parsed);

		int size = items.size();
		// A page counts as full only when it added more than five items: with offset 0 and 8
		// parsed items, size is 8 and offset becomes 8; if 3 more follow, size is 11 and 11 - 8 =
		// 3, so load-more is disabled and offset stays 8.
		if (size - offset > 5) {
			offset = size;
		} else {
			listView.setPullLoadEnable(false);
		}
		adapter.notifyDataSetChanged();
	}

	private void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private void onRefresh() {
		offset = 0;
		// Load-more may have been turned off by a short page or a failure, so a refresh enables it
		// again.
		listView.setPullLoadEnable(true);
		requestPage();
	}

	 private void requestPage() {
		 // The range runs from offset to offset + 10, for example 8 and 18 for the second page in
		 // the example above.
		 api.requestDefeatList(type, offset, offset + 10, new DefeatDataCallback());
	 }

	 class DefeatDataCallback implements ResponseCallback {

		@Override
		public void onSuccess(Object data) {

			// Stopping both spinners covers whichever of refresh or load-more started this
			// request.
			finishLoading();

			onDataLoaded(data);

			listView.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);

			// Checked after merging, so an empty first page shows the empty view instead of the
			// list.
			if (items.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			finishLoading();
			loadingBar.setVisibility(View.GONE);

			// Any failure disables load-more until the next refresh, and the empty view appears
			// only for code -9 when nothing has been loaded.
			listView.setPullLoadEnable(false);
			if (code == -9 && items.size() == 0) {
				// no data
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	 }

	/**
	 * The type sent with every page request; subclasses return their own value and this base
	 * returns 0.
	 */
	protected int getType() {
		return 0;
	}
}
