/*
 * Shows a list of grouped position changes that arrive ready-made in the "data" fragment argument,
 * and opens the trade detail screen for a stock when one of its single-change rows is tapped. The
 * view is inflated and wired only once and then kept in rootView. Later onCreateView calls detach
 * that same view from its old parent and return it, so the adapter and its data survive view
 * recreation. onResume and onPause report the page start and end to the analytics agent under the
 * class's simple name.
 */
package com.selnolix.qiniu.ui.combination;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.history.ChangeGroup;
import com.selnolix.qiniu.adapter.combination.HistoryChangesAdapter;
import com.selnolix.qiniu.model.history.StockPositionChange;
import com.selnolix.qiniu.ui.stock.StockTradeDetailActivity;

import java.util.ArrayList;

public class ChangeListFragment extends Fragment {

    /**
     * Cached across onCreateView calls. It is null only before the first inflate, and that is the
     * one case in which initViews runs.
     */
    private View rootView;
    private Context context;
    private String tag;
    private ListView listView;
    private HistoryChangesAdapter adapter;
    private ArrayList<ChangeGroup> changeGroups;
    private View loadingView;

    public ChangeListFragment() {
        super();
        // Used as the page name for the analytics start and end calls.
        tag = ChangeListFragment.class.getSimpleName();
    }

    /**
     * Callers must pass a Bundle holding a Serializable ArrayList<ChangeGroup> under "data".
     * initViews reads it through getArguments(), which is only non-null when the fragment is built
     * this way.
     */
    public static ChangeListFragment newInstance(Bundle args) {
        ChangeListFragment fragment = new ChangeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is removed from its previous
        // container before it is returned for the new one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_list, container, false);
            initViews();
            // There is no loading step here, because the data comes from the arguments, so the
            // progress indicator is hidden at once.
            hideLoading();
        }
        return rootView;
    }
    private void initViews() {
        context = getActivity();
        loadingView = rootView.findViewById(R.id.pb_loading);
        listView = (ListView)rootView.findViewById(R.id.list);
        changeGroups = (ArrayList<ChangeGroup>) getArguments().getSerializable("data");
        adapter = new HistoryChangesAdapter(context, changeGroups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, a tap on list position 1 becomes adapter index 0, the first adapter
                // row.
                i = i - 1; // the XListView's header row comes first
                // view type 1 is a single change row
                if (adapter.getItemViewType(i) == 1) {
                    // The cast relies on rows of view type 1 returning a StockPositionChange from
                    // getItem.
                    StockPositionChange stock = (StockPositionChange) adapter.getItem(i);
                    if (stock != null) {
                        Intent intent = new Intent(context, StockTradeDetailActivity.class);
                        // These extra keys match those in HoldersListFragment, so both lists open
                        // the same detail screen the same way.
                        intent.putExtra("intent_flag_stockcode", stock.getStockCode());
                        intent.putExtra("intent_flag_stockname", stock.getStockName());
                        startActivity(intent);
                    }
                }
            }
        });
    }
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.Analytics.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.stats.agent.Analytics.onPageEnd(tag);
    }

}
