/*
 * Shows a dimension's figures as rows, each with a title, the base stock's value, the compared
 * stock's value and a two-bar chart. setBaseData must come first: it rebuilds the rows and fills
 * the lists of value views and bars, indexed by row. setCompareData then walks those lists to fill
 * in the second stock. The bars are inner views whose fields the outer class sets directly before
 * they draw.
 */
package com.selnolix.qiniu.dimension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.DataEntry;
import com.selnolix.qiniu.model.DataSet;

import java.util.ArrayList;

/**
 * 维度对比: one row a figure of a dimension, with a bar and the value of the base stock and of the stock
 * compared; a row tap goes to the OnDimensionClickListener.
 */
public class CompareDimensionView extends DimensionView {
    private final ArrayList<TextView> compareViews = new ArrayList<TextView>();
    private final ArrayList<BarView> barViews = new ArrayList<BarView>();
    private OnDimensionClickListener listener;

    public CompareDimensionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickDimensionItemListener(OnDimensionClickListener listener) {
        this.listener = listener;
    }

    /** One row for each figure of the dimension, with the base stock's values. */
    public void setBaseData(DataSet data, int color) {
        removeAllViews();
        textViews.clear();
        compareViews.clear();
        barViews.clear();
        valuesShown = false;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < data.getEntries().size(); i++) {
            // The index is copied into a final local so that each row's click listener reports its
            // own position.
            final int pos = i;
            View row = inflater.inflate(R.layout.list_item_dimension, this, false);
            ((TextView) row.findViewById(R.id.tv_dimension_title)).setText(data.getEntries().get(i).getTitle());
            textViews.add((TextView) row.findViewById(R.id.tv_base_value));
            compareViews.add((TextView) row.findViewById(R.id.tv_compare_value));
            BarView bar = new BarView(getContext());
            bar.baseColor = color;
            bar.base = data.getEntries().get(i).getValue();
            barViews.add(bar);
            ((ViewGroup) row.findViewById(R.id.layout_dimension_bar)).addView(bar);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(pos, v);
                    }
                }
            });
            addView(row);
        }
        // The text update is posted, so it runs from the message queue after this call returns and
        // the rows have been added.
        post(new Runnable() {
            @Override
            public void run() {
                new TextViewUpdater(CompareDimensionView.this, data).update();
            }
        });
    }

    /** The compared stock's values, one for each row (null: none). */
    public void setCompareData(ArrayList<DataEntry> list, int color) {
        for (int i = 0; i < compareViews.size(); i++) {
            // Rows past the end of the list and null entries show "--" and lose their compare bar,
            // and entries beyond the last row are ignored.
            DataEntry entry = i < list.size() ? list.get(i) : null;
            if (entry == null) {
                compareViews.get(i).setText("--");
            } else {
                updateTextView(compareViews.get(i), i, entry.getValue());
            }
            barViews.get(i).compareColor = color;
            barViews.get(i).compare = entry == null ? null : entry.getValue();
            // invalidate is needed because the bar reads these fields only when onDraw runs.
            barViews.get(i).invalidate();
        }
    }

    /** Two bars, the base value's over the compared one's, as long as their share of the larger. */
    private static class BarView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int baseColor;
        int compareColor;
        float base;
        /**
         * Boxed so that null can mean there is no compared value to draw.
         */
        Float compare;

        BarView(Context context) {
            super(context);
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Both bars are scaled to the larger absolute value: base -4 and compare 2 give max 4,
            // so the base bar spans the full width and the compare bar half of it; a max of 0
            // draws nothing and avoids dividing by zero.
            float max = Math.max(Math.abs(base), compare == null ? 0 : Math.abs(compare));
            if (max == 0) {
                return;
            }
            // The base bar stops one pixel above the middle and the compare bar starts one pixel
            // below it, leaving a two-pixel gap between them.
            float half = getHeight() / 2f;
            paint.setColor(baseColor);
            canvas.drawRect(0, 0, getWidth() * Math.abs(base) / max, half - 1, paint);
            if (compare != null) {
                paint.setColor(compareColor);
                canvas.drawRect(0, half + 1, getWidth() * Math.abs(compare) / max, getHeight(), paint);
            }
        }
    }
}
