/*
 * Forwards a click to the chart's range-change listener as range code 3, and does nothing while no
 * listener is set.
 */
package com.selnolix.qiniu.view;

import android.view.View;

class MonthRangeClickListener implements View.OnClickListener{
    final StockChartView chart;

    MonthRangeClickListener(StockChartView sub){
        chart = sub;
    }

    @Override
    public void onClick(View v) {
        if (chart.rangeChangeListener != null){
            chart.rangeChangeListener.onRangeChanged(3);
        }
    }
}
