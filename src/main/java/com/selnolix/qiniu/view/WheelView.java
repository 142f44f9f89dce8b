/*
 * Builds a single-column picker from a ScrollView holding a vertical LinearLayout with one
 * TextView per entry. setItems pads the list with offset blank entries at each end, so the first
 * and last real entries can reach the middle row, then builds the rows. The first row measured
 * fixes itemHeight and sizes the view to 2*offset+1 rows. Every scroll recolors rows by their
 * distance from the middle; after a touch is released, scrollCheckRunnable polls until scrolling
 * stops, snaps to the nearest row and reports it.
 */
package com.selnolix.qiniu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wangjie.androidbucket.log.Logger;
import com.wangjie.androidbucket.utils.ABTextUtil;
import com.wangjie.androidbucket.utils.ABViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 */
public class WheelView extends ScrollView {

    public static final String TAG = WheelView.class.getSimpleName();

    /**
     * A class with an empty method rather than an interface; the index it receives counts the
     * padding, so subtract getOffset() to get a position in the caller's list.
     */
    public static class OnWheelViewListener {
        public void onItemSelected(int selectedIndex, String item) {
        }
    }

    private Context context;
    private LinearLayout itemContainer;
    /**
     * In sp, applied by createItemView; textPadding is in dp. Both affect only rows built by later
     * setItems calls.
     */
    private float textSize=18;
    private float textPadding=5;
    /**
     * Cached y positions of the two divider lines, computed once from itemHeight and offset.
     */
    int[] lineYs;

    /**
     * offset：表示选项上下的成员
     */
    int offset = 1;

    /**
     * index表示选中成员的下标
     */
    int selectedIndex = 1;

    /**
     * Milliseconds between scroll-position checks; scrolling counts as stopped when two checks
     * this far apart read the same y.
     */
    int scrollCheckDelay = 50;

    /**
     * itemHeight
     */
    int itemHeight = 0;

    Paint linePaint;
    /**
     * Width used for the divider lines, taken from onSizeChanged or, before that, from the display
     * width.
     */
    int viewWidth;

    /**
     * Rows shown at once, 2*offset+1 (3 with the default offset).
     */
    int visibleItemCount;
    /**
     * scrollY from the previous check, compared with the current one to detect a stop.
     */
    int lastScrollY;

    /**
     * 0,1表示上下方向
     */
    private int scrollDirection = -1;

    public WheelView(Context context) {
        super(context);
        initView(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextPadding(float textPadding) {
        this.textPadding = textPadding;
    }

    /**
     * List 成员
     */
    List<String> items;

    private List<String> getItems() {
        return items;
    }

    /**
     * Copies the list, then pads both ends with offset empty strings, e.g. ["a","b"] with offset 1
     * becomes ["","a","b",""]. Call setOffset, setTextSize and setTextPadding first.
     */
    public void setItems(List<String> list) {
        if(items==null) items = new ArrayList<String>();
        items.clear();
        items.addAll(list);
        // 这里得设置些默认的
        for (int i = 0; i < offset; i++) {
            items.add(0, "");
            items.add("");
        }
        buildItemViews();
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Affects only later setItems calls, and not the divider positions once they are cached.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    private void initView(Context context) {
        this.context = context;
        Logger.d(TAG,"parent: "+getParent());
        setVerticalScrollBarEnabled(false);  //关闭垂直方向滚动条

        // 容器化
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);

        // 或许ScrollView或者FrameLayout只能放置一个Layout
        addView(itemContainer);

        // Reschedules itself through postDelayed until y stops changing, then snaps once.
        scrollCheckRunnable = new Runnable() {

            @Override
            public void run() {
                int newY = getScrollY();
                if (lastScrollY - newY == 0) {
                    // Example with itemHeight 60 and offset 1: a stop at y 130 gives divided 2 and
                    // remainder 10, so it scrolls back to 120 and selects items[3]; at y 100 the
                    // remainder 40 exceeds 30, so it scrolls on to 120 and also selects items[3].
                    final int remainder = lastScrollY % itemHeight;
                    final int divided = lastScrollY / itemHeight;
                    if (remainder == 0) {
                        // 只有在精确到指定的大小的条目才进行更新
                        selectedIndex = divided + offset;
                        notifySelected();
                    } else {
                        if (remainder > itemHeight / 2) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    smoothScrollTo(0, lastScrollY - remainder + itemHeight);
                                    selectedIndex = divided + offset + 1;
                                    // The listener hears the target row at once, while the smooth
                                    // scroll is still moving toward it.
                                    notifySelected();
                                }
                            });
                        } else {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    smoothScrollTo(0, lastScrollY - remainder);
                                    selectedIndex = divided + offset;
                                    notifySelected();
                                }
                            });
                        }

                    }

                } else {
                    // Still moving, so record this y and check again after the delay.
                    lastScrollY = getScrollY();
                    postDelayed(scrollCheckRunnable, scrollCheckDelay);
                }
            }
        };

    }

    Runnable scrollCheckRunnable;

    /**
     * Starts polling; it is called on touch release, so a fling that continues after the finger
     * lifts is followed to its end.
     */
    public void scheduleSnap() {
        lastScrollY = getScrollY();
        postDelayed(scrollCheckRunnable, scrollCheckDelay);
    }

    // 构建条目
    private void buildItemViews() {
        // Must be set before the first createItemView call, which sizes the container from it.
        // Any views already in the container are removed first.
        visibleItemCount = offset * 2 + 1;
        itemContainer.removeAllViews();
        for (String str : items) {
            TextView tv = createItemView(str);
            itemContainer.addView(tv);
        }
        // Divides by itemHeight, so at least one row must exist; offset ≥ 1 ensures this even for
        // an empty list.
        updateTextColors(0);
    }

    // 创建条目
    private TextView createItemView(String str) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setText(str);
        tv.setGravity(Gravity.CENTER);
        int dpPadding=ABTextUtil.dip2px(context,textPadding);
        tv.setPadding(dpPadding, dpPadding, dpPadding, dpPadding);
        // Measured once: the first row fixes itemHeight for the life of the view, so later text
        // size or padding changes do not resize the wheel.
        if (itemHeight == 0) {
            //动态刷新，获取测量数据
            itemHeight = ABViewUtil.getViewMeasuredHeight(tv);
            //得到我们能够充分填满父容器的布局参数
            itemContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * visibleItemCount));
            // The WheelView must already sit in a LinearLayout with layout params, since they are
            // cast to LinearLayout.LayoutParams; its height becomes itemHeight * visibleItemCount,
            // e.g. 60 * 3 = 180px, and its width is kept.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
            this.setLayoutParams(new LinearLayout.LayoutParams(lp.width, itemHeight * visibleItemCount));
        }
        return tv;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateTextColors(t);
        // 1 when y grows, otherwise 0, including when there is no vertical change.
        if (t > oldt) { //向下移动
            scrollDirection = 1;
        } else {
            scrollDirection = 0;
        }
    }

    /**
     * 滚动转换颜色时，恰好页是跟着的变化的哦
     *
     * @param scrollY
     */
    private void updateTextColors(int scrollY) {
        // Nearest row to the middle: with itemHeight 60 and offset 1, y 100 gives divided 1 and
        // remainder 40 > 30, so idx is 3; y 80 leaves idx at 2.
        int idx = scrollY / itemHeight + offset;
        int remainder = scrollY % itemHeight;
        int divided = scrollY / itemHeight;
        if (remainder == 0) {
            idx = divided + offset;
        } else {
            if (remainder > itemHeight / 2) {
                idx = divided + offset + 1;
            }
        }
        int childSize = itemContainer.getChildCount();
        for (int i = 0; i < childSize; i++) {
            TextView itemView = (TextView) itemContainer.getChildAt(i);
            // Stops coloring at the first missing child.
            if (itemView == null) {
                return;
            }
            // The middle row is darkest, its two neighbors mid gray, and all other rows lightest.
            if (idx == i) {
                itemView.setTextColor(Color.parseColor("#333333"));
            } else if ((idx - i) == 1 || (idx - i) == -1) {
                itemView.setTextColor(Color.parseColor("#9d9d9d"));
            } else {
                itemView.setTextColor(Color.parseColor("#bcbcbc"));
            }
        }
    }

    /**
     * 子控件的分割线映射
     *
     * @return
     */
    private int[] getLinePositions() {
        // Before the first row is measured there is nothing to place the lines by, so null is
        // returned and nothing is cached.
        if (lineYs == null) {
            if (itemHeight == 0) {
                return null;
            }
            lineYs = new int[2];
            // Top and bottom of the middle row, e.g. 60 and 120 for itemHeight 60 and offset 1.
            lineYs[0] = itemHeight * offset;
            lineYs[1] = itemHeight * (offset + 1);
        }
        return lineYs;
    }

    /**
     * 模拟实现分割线
     *
     * @param background
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // This fallback needs an Activity context when it runs before the view has a size.
        if (viewWidth == 0) {
            //获取手机窗口管理类，getDefaultDisplay：Return the Display object associated with this Window.
            viewWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            Logger.d(TAG, "viewWidth: " + viewWidth);
        }
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(Color.parseColor("#83cde6"));
            linePaint.setStrokeWidth(ABTextUtil.dip2px(context, 1f));
        }
        // The drawable passed in is ignored; this one only draws the dividers, from 1/6 to 5/6 of
        // viewWidth (180 to 900 for 1080px).
        Drawable newDrawable = new Drawable() {

            @Override
            public void draw(Canvas canvas) {
                // Skips drawing until itemHeight is known.
                if (getLinePositions() == null) {
                    return;
                }
                //获取手机的宽度值，由画布来进行处理
                canvas.drawLine(viewWidth * 1 / 6, getLinePositions()[0], viewWidth * 5 / 6, getLinePositions()[0], linePaint);
                canvas.drawLine(viewWidth * 1 / 6, getLinePositions()[1], viewWidth * 5 / 6, getLinePositions()[1], linePaint);
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };

        super.setBackgroundDrawable(newDrawable);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.d(TAG, "w: "+w+", h: "+h+", oldw: "+oldw+", oldh: "+oldh);
        // Replaces any earlier width, then reinstalls the background so the dividers use it; the
        // null argument is never read.
        viewWidth = w;
        setBackgroundDrawable(null);
    }

    /**
     * 选中回调
     */
    private void notifySelected() {
        if (listener != null) {
            // Passes the padded index with the entry at that index, so the string is the one
            // actually in the middle.
            listener.onItemSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    /**
     * Takes a position in the caller's list. selectedIndex changes at once, the scroll to p *
     * itemHeight is posted to the view's queue, and no listener call is made.
     */
    public void setSeletion(int position) {
        final int p = position;
        selectedIndex = p + offset;
        this.post(new Runnable() {
            @Override
            public void run() {
                WheelView.this.smoothScrollTo(0, p * itemHeight);
            }
        });
    }


    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        // Removes the padding to give the position in the list passed to setItems.
        return selectedIndex - offset;
    }

    @Override
    public void fling(int velocityY) {
        // Passing a third of the velocity shortens flings so rows are easier to land on.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only release schedules a snap; drag moves are handled through onScrollChanged.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            scheduleSnap();
        }
        return super.onTouchEvent(ev);
    }


    private OnWheelViewListener listener;

    public OnWheelViewListener getOnWheelViewListener() {
        return listener;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.listener = onWheelViewListener;
    }

}
