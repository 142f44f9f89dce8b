/*
 * Pie chart of topics with 题材 as its center prompt. Each slice's share is the size of the topic's
 * stock list divided by the combined size of all lists. setData passes over the list twice: first
 * to total the stocks, then to build one slice per topic, and it then redraws the view.
 */
package com.selnolix.qiniu.view.StockPie;

import android.content.Context;
import android.util.AttributeSet;

import com.selnolix.qiniu.model.topic.TopicItem;
import com.selnolix.qiniu.model.StockInfo;

import java.util.Iterator;
import java.util.List;

public class TopicPieView extends PieChartView {

    public TopicPieView(Context context) {
        super(context);
        initPromptTag();
    }

    public TopicPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPromptTag();
    }

    public TopicPieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPromptTag();
    }

    private void initPromptTag() {
        this.setPromptTag("题材");
    }

    public void setData(List<TopicItem> itemsSet) {
        items.clear();
        labelsVisible = true;

        if (itemsSet.size() > 6) {
            labelsVisible = false;
        }
        int stocksCount = 0;

        Iterator<TopicItem> iterator = itemsSet.iterator();
        while (iterator.hasNext()) {
            TopicItem topic = iterator.next();
            List<StockInfo> stockLists = topic.getStocks();
            // A topic with a null stock list counts as zero stocks, and it still gets a zero-width
            // slice in the second pass.
            if (stockLists != null) {
                stocksCount += stockLists.size();
            }
        }
        // If no topic has any stocks, no slices are added, and only the gray ring with its prompt
        // text is drawn.
        if (stocksCount > 0) {
            iterator = itemsSet.iterator();
            while (iterator.hasNext()) {
                TopicItem topic = iterator.next();
                List<StockInfo> stockLists = topic.getStocks();
                int count = 0;
                if (stockLists != null) {
                    count = stockLists.size();
                }
                String tag = String.format("%s %d只", topic.getName(), count);
                float percent = count / (float) stocksCount;
                // Any share under a tenth hides every label; for example, 3 of 40 stocks gives
                // 0.075.
                if (percent < 0.1) {
                    labelsVisible = false;
                }
                items.add(new PieSlice(topic.getColor(), percent, tag));
            }
        }
        this.invalidate();
    }

}
