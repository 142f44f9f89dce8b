/*
 * Draws a vertical picker: the current adapter item in black at the centre and its neighbours in
 * gray, one row apart. Vertical drags become whole-row steps of the current index. A row is twice
 * the 18sp text size, and the measured height asks for that times visibleItems. Indices wrap
 * modulo the item count when cyclic and are otherwise kept inside the list. setAdapter must come
 * before setCurrentItem or a drag, since both read the adapter.
 */
package com.selnolix.qiniu.view.TimeWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 时间滚轮: shows the current item in the middle with its neighbours above and below; dragging up or down
 * moves the current item one row per row's height, round the ends when the wheel is cyclic.
 */
public class WheelView extends View {

    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private boolean cyclic;
    private int currentItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        rowHeight = paint.getTextSize() * 2;
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter.getItemsCount();
        if (cyclic) {
            // The double modulo maps any index into range: with 12 items, -1 becomes 11 and 13
            // becomes 1.
            index = (index % count + count) % count;
        }
        // An out-of-range index on a non-cyclic wheel is ignored, and the current item stays as it
        // was.
        if (index >= 0 && index < count) {
            currentItem = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * visibleItems), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        float middle = getHeight() / 2f;
        // With 5 visible items the rows run from -2 to 2; an even count such as 4 also draws rows
        // -2 to 2, which is five rows.
        for (int row = -visibleItems / 2; row <= visibleItems / 2; row++) {
            int index = currentItem + row;
            if (cyclic && count > 0) {
                index = (index % count + count) % count;
            }
            if (index >= 0 && index < count) {
                paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
                // The offset of a third of the text size lowers the baseline so the text sits
                // roughly centred on its row.
                canvas.drawText(adapter.getItem(index), getWidth() / 2f, middle + row * rowHeight + paint.getTextSize() / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The cast drops partial rows. With a rowHeight of 60 and a 130px upward drag, rows is
            // 2 and lastY moves by 120, so the 10px left over counts toward the next step.
            int rows = (int) ((lastY - event.getY()) / rowHeight);
            if (rows != 0) {
                setCurrentItem(cyclic ? currentItem + rows : Math.max(0, Math.min(currentItem + rows, adapter.getItemsCount() - 1)));
                lastY -= rows * rowHeight;
            }
        }
        return true;
    }
}
