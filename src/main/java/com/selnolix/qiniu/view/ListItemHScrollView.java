/*
 * A HorizontalScrollView that reports scrolling to its listener only while it is the last instance
 * touched. touchedView is static, shared by every instance and set in onTouchEvent.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 处理listview中的横向滚动
 */
public class ListItemHScrollView extends HorizontalScrollView {

    private static View touchedView;
    private ScrollChangedListener scrollListener;

    public ListItemHScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListItemHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemHScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchedView = this;
        return super.onTouchEvent(ev);
    }

    /**
     * Returns null until some instance has been touched.
     */
    public static View getCurrentTouchView() {
        return touchedView;
    }

    public void setOnScrollChangedListener(ScrollChangedListener onScrollChangedListener) {
        this.scrollListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        // Scrolls of any other instance, such as ones moved from code, skip the listener and get
        // the default handling; the touched one forwards to the listener instead of calling super.
        if (touchedView == this && scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }


    public static interface ScrollChangedListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
