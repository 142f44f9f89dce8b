/*
 * Pie chart of industries with 行业 as its center prompt. Each slice's share is the industry's stock
 * count divided by the total count of all given industries. setData rebuilds the slice list and
 * then redraws the view.
 */
package com.selnolix.qiniu.view.StockPie;

import android.content.Context;
import android.util.AttributeSet;

import com.selnolix.qiniu.model.industry.IndustryItem;

import java.util.List;

public class IndustryPieView extends PieChartView {

    public IndustryPieView(Context context) {
        super(context);
        initPromptTag();
    }

    public IndustryPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPromptTag();
    }

    public IndustryPieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPromptTag();
    }

    private void initPromptTag() {
        this.setPromptTag("行业");
    }

    public void setData(List<IndustryItem> itemsSet) {
        items.clear();
        // Reset first so that labels hidden for an earlier data set do not stay hidden.
        labelsVisible = true;

        int len = itemsSet.size();

        // More than six industries hide the side labels outright, and the loop below can also hide
        // them.
        if (len > 6) {
            labelsVisible = false;
        }
        int hasStockCount = 0;
        for (int i = 0; i < len; i++) {
            IndustryItem info = itemsSet.get(i);
            hasStockCount += info.getStockCount();
        }
        // With a zero total no slices are added, so the view shows only the empty gray ring and
        // the prompt text.
        if (hasStockCount > 0) {
            for (int i = 0; i < len; i++) {
                IndustryItem info = itemsSet.get(i);
                int count = info.getStockCount();
                String tag = String.format("%s %d只", info.getName(), count);
                float percent = count / (float) hasStockCount;
                // Any slice under a tenth hides every label; for example, 2 of 25 stocks gives
                // 0.08.
                if (percent < 0.1) {
                    labelsVisible = false;
                }
                items.add(new PieSlice(info.getColor(), percent, tag));
            }
        }
        this.invalidate();
    }

}
