/*
 * Pull-to-refresh wrapper, built on the library's PullToRefreshAdapterViewBase, around a
 * vertically scrolling ListView. createRefreshableView picks the inner list by platform level.
 * From API 9 it is an Api9ListView that also forwards over-scroll to OverscrollHelper; below that
 * it is a LegacyListView. Both inner classes are non-static, so each holds this wrapper, which
 * receives their empty views and over-scroll.
 */
package com.selnolix.qiniu.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 行情列表的下拉刷新控件
 */
public class PullToRefreshStockMarketListView extends com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshStockMarketListView(Context context) {
        super(context);
    }

    public PullToRefreshStockMarketListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshStockMarketListView(Context context, com.handmark.pulltorefresh.library.PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public PullToRefreshStockMarketListView(Context context, com.handmark.pulltorefresh.library.PullToRefreshBase.Mode mode,
            com.handmark.pulltorefresh.library.PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    public final com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
        // final, so subclasses cannot change the pull direction.
        return com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation.VERTICAL;
    }


    /**
     * Empty views set on the inner list are sent to the outer view; setEmptyViewInternal(View) is the direct path to
     * the list's own setEmptyView, bypassing that redirect.
     */
    class LegacyListView extends ListViewBase implements com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor{

        public LegacyListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View v) {
            PullToRefreshStockMarketListView.this.setEmptyView(v);
        }

        @Override
        public void setEmptyViewInternal(View view) {
            super.setEmptyView(view);
        }
    }

    /**
     * overScrollBy exists from API 9; the SDK check in createListView keeps this class off older
     * platforms.
     */
    @TargetApi(9)
    final class Api9ListView extends LegacyListView {

        public Api9ListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

            // The list's own over-scroll runs first and its result is returned unchanged;
            // OverscrollHelper is only told the deltas, scroll positions and touch flag.
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                    maxOverScrollY, isTouchEvent);

            com.handmark.pulltorefresh.library.OverscrollHelper.overScrollBy(PullToRefreshStockMarketListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            return returnValue;
        }
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Delegates to createListView, which subclasses can override to supply another
        // ListViewBase; the result must be a ListView, as returned here.
        return createListView(context, attrs);
    }

    protected ListViewBase createListView(Context context, AttributeSet attrs) {
        ListViewBase lv;
        // GINGERBREAD is API level 9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            lv = new Api9ListView(context, attrs);
        } else {
            lv = new LegacyListView(context, attrs);
        }

        // Set it to this so it can be used in ListActivity/ListFragment
        lv.setId(android.R.id.list);
        return lv;
    }

}
