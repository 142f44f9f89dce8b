/*
 * Holds one series' float values and its index, together with the LineChart it belongs to.
 */
package com.selnolix.qiniu.dimension;

import java.util.ArrayList;

class ChartSeries {
    final LineChart chart;
    ArrayList<Float> values;
    int index;

    public ChartSeries(LineChart chart, ArrayList values, int index) {
        this.chart = chart;
        this.values = values;
        this.index = index;
    }
}
