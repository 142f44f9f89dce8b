/*
 * Shows a stock's strategy names in up to five fixed text slots from an inflated layout, plus a
 * "more" text. setStrategyItems hides every slot, fills the slots in list order, and shows "more"
 * only when the slots ran out before the list did.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.bean.StrategyItem;
import com.selnolix.qiniu.db.dao.StrategyCatalog;

import java.util.List;

public class StockStrategyTagView extends LinearLayout {
    private static final int[] TAG_IDS = {2131231712, 2131231713, 2131231714, 2131231715, 2131231716};
    private static final int TAG_COUNT = TAG_IDS.length;
    private Context context;
    private TextView moreView;
    private TextView[] tagViews;

    public StockStrategyTagView(Context context) {
        super(context);
        init(context);
    }

    public StockStrategyTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;
        if (!isInEditMode()) {
            inflater.inflate(2130903324, this, true);
            this.tagViews = new TextView[TAG_COUNT];
            for (int i = 0; i < TAG_COUNT; i++) {
                this.tagViews[i] = (TextView) findViewById(TAG_IDS[i]);
            }
            this.moreView = (TextView) findViewById(2131231717);
        }
    }

    /**
     * A null list leaves the current tags unchanged, while an empty list hides all of them along
     * with "more".
     */
    public void setStrategyItems(List list) {
        if (list != null) {
            int c = list.size();
            for (int i = 0; i < TAG_COUNT; i++) {
                this.tagViews[i].setVisibility(8);
            }
            int j = 0;
            int i2 = 0;
            while (true) {
                if (i2 < c) {
                    String str = ((StrategyItem) list.get(i2)).getName();
                    // A name found by lookup is written back into the caller's item, so later
                    // calls skip the lookup.
                    if (TextUtils.isEmpty(str)) {
                        // fill in the missing name from the local strategy table
                        str = StrategyCatalog.findById(((StrategyItem) list.get(i2)).getId()).getName();
                        ((StrategyItem) list.get(i2)).setName(str);
                    }
                    // A name that is still empty takes no slot, so j counts only the names
                    // actually shown.
                    if (!TextUtils.isEmpty(str)) {
                        this.tagViews[j].setVisibility(0);
                        this.tagViews[j].setText(str);
                        j++;
                    }
                    if (j >= TAG_COUNT) {
                        i2++;
                        break;
                    }
                    i2++;
                } else {
                    break;
                }
            }
            // Example: seven named items show the first five and stop with i2 at 5, below 7, so
            // "more" appears. Exactly five items end with i2 equal to c, so "more" stays hidden.
            if (j >= TAG_COUNT && i2 < c) {
                this.moreView.setVisibility(0);
            } else {
                this.moreView.setVisibility(8);
            }
        }
    }
}
