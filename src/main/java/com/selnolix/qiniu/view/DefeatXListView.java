/*
 * A list whose height is measured against an effectively unbounded AT_MOST limit instead of the
 * parent's height spec.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.xlistview.XListView;

/**
 * 击败xlistview
 */
public class DefeatXListView extends XListView {
    public DefeatXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(null);
    }

    public DefeatXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(null);
    }

    public DefeatXListView(Context context) {
        super(context);
        setOnScrollListener(null);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the size within the 30 bits a MeasureSpec reserves for size,
        // leaving the two mode bits clear.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
