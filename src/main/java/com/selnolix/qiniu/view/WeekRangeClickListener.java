/*
 * Forwards a click to the chart's range-change listener as range code 2, and does nothing while no
 * listener is set.
 */
package com.selnolix.qiniu.view;

import android.view.View;

class WeekRangeClickListener implements View.OnClickListener{
    final StockChartView chart;

    WeekRangeClickListener(StockChartView sub){
        chart = sub;
    }

    @Override
    public void onClick(View v) {
        if (chart.rangeChangeListener != null){
            chart.rangeChangeListener.onRangeChanged(2);
        }
    }
}
