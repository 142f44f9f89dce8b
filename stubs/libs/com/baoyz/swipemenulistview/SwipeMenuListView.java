/*
 * Stand-in for baoyz SwipeMenuListView, written from the app's calls: the library is not served
 * as a jar.
 * A ListView whose rows slide left under a horizontal swipe to show the menu that the
 * SwipeMenuCreator built for them; a tap on a menu item goes to the OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/** Returns true to keep the menu open, false to close it. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mStartOffset;
	private boolean mSwiping;
	private SwipeMenuLayout mTouchView;
	private SwipeMenuLayout mOpenView;

	public SwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			mTouchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
			// A touch anywhere else closes the open menu.
			if (mOpenView != null && mOpenView != mTouchView) {
				closeMenu(mOpenView);
			}
			mStartOffset = mTouchView == null ? 0 : mTouchView.getOffset();
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean startsSwipe(MotionEvent ev) {
		if (mSwiping || mTouchView == null || mTouchView.getMenuWidth() == 0
				|| ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (startsSwipe(ev)) {
			startSwipe();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (startsSwipe(ev)) {
			startSwipe();
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!mSwiping) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mTouchView.setOffset((int) (mStartOffset - (ev.getX() - mDownX)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			// On release, the menu opens only when the row has slid past half the menu width.
			// Example: a 200 px menu dragged 120 px opens to 200, while one dragged 90 px closes
			// to 0. Unlike the library, which also opens the menu on a fling, this stub ignores
			// how fast the finger moved.
			if (mTouchView.getOffset() > mTouchView.getMenuWidth() / 2) {
				mTouchView.setOffset(mTouchView.getMenuWidth());
				mOpenView = mTouchView;
			} else {
				closeMenu(mTouchView);
			}
			break;
		}
		return true;
	}

	private void startSwipe() {
		mSwiping = true;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void closeMenu(SwipeMenuLayout layout) {
		layout.setOffset(0);
		if (mOpenView == layout) {
			mOpenView = null;
		}
	}

	private void onMenuItemClick(SwipeMenuLayout layout, int index) {
		boolean keepOpen = mOnMenuItemClickListener != null
				&& mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
		if (!keepOpen) {
			closeMenu(layout);
		}
	}

	/** A row: the adapter's view with the menu just past its right edge. */
	private class SwipeMenuLayout extends FrameLayout {

		private final SwipeMenu mMenu;
		private final LinearLayout mMenuView;
		private View mContentView;
		private int mPosition;
		private int mOffset;

		SwipeMenuLayout(View contentView, SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			mMenu = menu;
			mMenuView = new LinearLayout(getContext());
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItem(i);
				TextView itemView = new TextView(getContext());
				itemView.setGravity(Gravity.CENTER);
				itemView.setText(item.getTitle());
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				itemView.setTextColor(item.getTitleColor());
				if (item.getBackground() != null) {
					itemView.setBackgroundDrawable(item.getBackground());
				}
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuItemClick(SwipeMenuLayout.this, index);
					}
				});
				mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
			setContentView(contentView);
		}

		View getContentView() {
			return mContentView;
		}

		void setContentView(View contentView) {
			if (mContentView != null) {
				removeView(mContentView);
			}
			ViewParent oldParent = contentView.getParent();
			if (oldParent instanceof ViewGroup) {
				((ViewGroup) oldParent).removeView(contentView);
			}
			ViewGroup.LayoutParams lp = contentView.getLayoutParams();
			int height = lp == null ? FrameLayout.LayoutParams.WRAP_CONTENT : lp.height;
			mContentView = contentView;
			addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
			setOffset(mOffset);
		}

		SwipeMenu getMenu() {
			return mMenu;
		}

		int getPosition() {
			return mPosition;
		}

		void setPosition(int position) {
			mPosition = position;
		}

		int getMenuWidth() {
			int width = 0;
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		int getOffset() {
			return mOffset;
		}

		/** Slides the row left by offset pixels (0 closed, the menu width open). */
		void setOffset(int offset) {
			// The row jumps straight to the new offset, clamped to between 0 and the menu width.
			// The library instead scrolls the row open or closed with an animation.
			int menuWidth = getMenuWidth();
			mOffset = Math.max(0, Math.min(menuWidth, offset));
			mContentView.setTranslationX(-mOffset);
			mMenuView.setTranslationX(menuWidth - mOffset);
		}
	}

	/** Hands out the wrapped adapter's rows inside SwipeMenuLayouts. */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
			View content = mAdapter.getView(position, layout == null ? null : layout.getContentView(), parent);
			if (layout == null) {
				SwipeMenu menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(content, menu);
			} else if (content != layout.getContentView()) {
				layout.setContentView(content);
			}
			// A recycled row shows another item: its menu starts closed.
			closeMenu(layout);
			layout.setPosition(position);
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
