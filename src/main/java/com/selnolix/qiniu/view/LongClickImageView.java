/*
 * An ImageView whose long press is handled by a LongPressListener given this view, with a
 * RepeatRunnable built for it at construction. The listener and interval set here are kept in
 * fields visible across this package.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 可以长按的imageview
 * 长按之后会重复触发监听事件。
 * 此控件使用时应当将本类的listener 和默认的onClicklistener 分离,默认的listener使用onclicklistener
 */
public class LongClickImageView extends ImageView implements View.OnLongClickListener {

    public LongClickImageView(Context context) {
        super(context);
        initListeners();
    }

    public LongClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public LongClickImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    RepeatRunnable repeatRunnable;
    RepeatListener repeatListener;
    long repeatInterval;

    private void initListeners() {
        this.repeatRunnable = new RepeatRunnable(this);

        // The registered long-click listener is LongPressListener, so this class's own onLongClick
        // is not installed by this code.
        setOnLongClickListener(new LongPressListener(this));

    }

    public void setRepeatParams(RepeatListener listener, long interval) {
        this.repeatListener = listener;
        this.repeatInterval = interval;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }


    public void setLongClickRepeatListener(RepeatListener listener) {
        // Uses an interval of 100; repeatInterval stays 0 until one of these setters runs.
        this.setRepeatParams(listener, 100);
    }
}
