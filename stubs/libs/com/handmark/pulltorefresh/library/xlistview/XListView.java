/*
 * Stand-in for Maxwin's XListView (which this app keeps in the handmark package, with its own
 * setNoScroll), written from the app's calls: no registry serves it.
 * A ListView with a pull-down header that refreshes and a footer that loads more, through
 * IXListViewListener. Load more fires on a pull up at the end, a tap on the footer, or when the
 * list is scrolled to its last item.
 */
package com.handmark.pulltorefresh.library.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Callbacks of the pull-to-refresh header and the load-more footer. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float OFFSET_RADIO = 1.8f;
	private static final int HEADER_HEIGHT_DP = 60;
	private static final int PULL_LOAD_MORE_DP = 50;

	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderHintView;
	private int mHeaderViewHeight;
	private LinearLayout mFooterView;
	private TextView mFooterHintView;
	private int mPullLoadDelta;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	private boolean mNoScroll = false;

	private float mLastY = -1;
	private int mTotalItemCount;
	/** Item count when the last scroll-triggered load started; a new drag or new rows re-arm it. */
	private int mAutoLoadCount = -1;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		super.setOnScrollListener(this);
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderViewHeight = (int) (HEADER_HEIGHT_DP * density + 0.5f);
		mPullLoadDelta = (int) (PULL_LOAD_MORE_DP * density + 0.5f);

		mHeaderView = new LinearLayout(context);
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setGravity(Gravity.CENTER);
		mHeaderHintView.setText("下拉刷新");
		mHeaderView.addView(mHeaderHintView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterHintView = new TextView(context);
		mFooterHintView.setGravity(Gravity.CENTER);
		mFooterHintView.setText("查看更多");
		mFooterHintView.setVisibility(View.GONE);
		mFooterView.addView(mFooterHintView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, after any footer the caller added before the first adapter.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterHintView.setVisibility(View.GONE);
			mFooterHintView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterHintView.setText("查看更多");
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** While set, the list neither scrolls nor takes touches from its rows (a chart in a row drags). */
	public void setNoScroll(boolean noScroll) {
		mNoScroll = noScroll;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHintView.setText("下拉刷新");
			setHeaderVisibleHeight(0);
		}
		mAutoLoadCount = -1;
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHintView.setText("查看更多");
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHintView.setText("正在加载...");
		setHeaderVisibleHeight(mHeaderViewHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterHintView.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderHintView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderHintView.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderHintView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			mHeaderHintView.setText(getHeaderVisibleHeight() > mHeaderViewHeight ? "松开刷新数据" : "下拉刷新");
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	private void updateFooterPull(float delta) {
		int bottom = Math.max(0, mFooterView.getPaddingBottom() + (int) delta);
		mFooterView.setPadding(0, 0, 0, bottom);
		if (mEnablePullLoad && !mPullLoading) {
			mFooterHintView.setText(bottom > mPullLoadDelta ? "松开载入更多" : "查看更多");
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mNoScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mNoScroll) {
			return ev.getAction() == MotionEvent.ACTION_MOVE || super.onTouchEvent(ev);
		}
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
				updateFooterPull(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (mFooterView.getPaddingBottom() > 0) {
				if (mFooterView.getPaddingBottom() > mPullLoadDelta) {
					startLoadMore();
				}
				mFooterView.setPadding(0, 0, 0, 0);
				if (!mPullLoading) {
					mFooterHintView.setText("查看更多");
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Keeps the caller's listener; the list's own one stays installed. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			mAutoLoadCount = -1;
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Scrolled (the header is off screen) down to the last row: load the next page, once per
		// item count until new rows arrive or a new drag starts.
		if (mEnablePullLoad && firstVisibleItem > 0 && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != mAutoLoadCount
				&& !mPullLoading && !mPullRefreshing) {
			mAutoLoadCount = totalItemCount;
			startLoadMore();
		}
	}
}
