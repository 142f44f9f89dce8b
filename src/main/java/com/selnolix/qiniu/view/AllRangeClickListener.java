/*
 * Forwards a click to the chart's range-change listener as range code 0, and does nothing while no
 * listener is set.
 */
package com.selnolix.qiniu.view;

import android.view.View;

class AllRangeClickListener implements View.OnClickListener{
    final StockChartView chart;

    AllRangeClickListener(StockChartView sub){
        chart = sub;
    }

    @Override
    public void onClick(View v) {
        if (chart.rangeChangeListener != null){
            chart.rangeChangeListener.onRangeChanged(0);
        }
    }
}
