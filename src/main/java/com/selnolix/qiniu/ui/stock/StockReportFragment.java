/*
 * Lists a stock's reports in a pull-to-refresh list that NewsService fills in pages of 20, each
 * page keyed by the id of the last report shown. onCreateView reads the stock code and label from
 * the host activity's intent, wires the adapter over the shared reports list and fires the first
 * load. Pulling down reloads from id 0, and pulling up asks for the page after the last item. Each
 * response stops both spinners, replaces or extends reports, and enables paging only when a full
 * page came back. Tapping a row opens NewsDetailActivity with the report's id and type.
 */
package com.selnolix.qiniu.ui.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.xlistview.XListView;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.news.NewsItem;
import com.selnolix.qiniu.net.NewsService;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.ui.news.NewsDetailActivity;
import com.selnolix.qiniu.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个股研报列表: the reports of the stock its activity was started for (intent_flag_stock_code, of the type
 * intent_flag_LABEL), newest first, twenty a page.
 */
public class StockReportFragment extends Fragment {
	/**
	 * This is the adapter's only backing list, and only loadReports' success callback changes it.
	 */
	private final List<NewsItem> reports = new ArrayList<NewsItem>();
	private XListView listView;
	private BaseAdapter adapter;
	private String stockCode;
	private int label;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stock_report, container, false);
		stockCode = getActivity().getIntent().getStringExtra("intent_flag_stock_code");
		// Without the extra, label defaults to 3.
		label = getActivity().getIntent().getIntExtra("intent_flag_LABEL", 3);
		listView = (XListView) view.findViewById(R.id.report_list);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return reports.size();
			}

			@Override
			public Object getItem(int position) {
				return reports.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled: a reused convertView keeps its inflated layout, and only its
				// title and time are reset.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_newshome, parent, false);
				}
				((TextView) convertView.findViewById(R.id.news_title)).setText(reports.get(position).getTitle());
				((TextView) convertView.findViewById(R.id.news_time)).setText(
						TimeUtils.formatTime(reports.get(position).getTime()));
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadReports(0);
			}

			@Override
			public void onLoadMore() {
				// If the loaded reports end with id N, pulling up calls loadReports(N). With
				// nothing loaded it falls back to 0, which acts as a refresh.
				loadReports(reports.isEmpty() ? 0 : reports.get(reports.size() - 1).getId());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// If the list has header views, ListView wraps this adapter and positions count
				// the headers, so the item is taken from the parent's adapter. Anything that is
				// not a NewsItem is ignored.
				Object item = parent.getAdapter().getItem(position);
				if (item instanceof NewsItem) {
					Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
					intent.putExtra("news_catalogue", "研报详情");
					intent.putExtra("news_id", ((NewsItem) item).getId());
					intent.putExtra("news_type", ((NewsItem) item).getType());
					startActivity(intent);
				}
			}
		});
		loadReports(0);
		return view;
	}

	/** The page older than the report startId (0: the newest). */
	private void loadReports(final long startId) {
		// The three zeros and the page size 20 are passed as they stand; 20 must match the
		// full-page check in onSuccess.
		NewsService.getInstance(getActivity()).requestNews(stockCode, label, startId, 0, 0, 20, new ResponseCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				listView.stopRefresh();
				listView.stopLoadMore();
				List<NewsItem> page = (List<NewsItem>) object;
				// A startId of 0 means a fresh first page, so the old list is cleared. Any other
				// start appends, so one load-more after a full first page gives 20 + 20 = 40 rows.
				if (startId == 0) {
					reports.clear();
				}
				reports.addAll(page);
				// A page shorter than 20 is taken as the last one and disables pull-up; a later
				// full page turns it back on.
				listView.setPullLoadEnable(page.size() == 20);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				// On failure only the spinners stop, and the list keeps what it already showed.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
}
