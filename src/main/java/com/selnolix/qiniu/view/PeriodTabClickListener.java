/*
 * Handles a tap on one of the period tabs: it marks that tab selected, switches
 * StockChartView.chartType and requests data for that chart.
 */
package com.selnolix.qiniu.view;

import android.view.View;

import com.selnolix.qiniu.R;

class PeriodTabClickListener implements View.OnClickListener
{
  final StockChartView chartView;

  PeriodTabClickListener(StockChartView chartView)
  {
    this.chartView = chartView;
  }

  @Override
  public void onClick(View view)
  {
    for (int i = 0; i < this.chartView.periodTabs.length; i++) {
      this.chartView.periodTabs[i].setSelected(false);
      this.chartView.periodTabs[i].setEnabled(true);
    }
    view.setSelected(true);
    // Disabling the current tab keeps a repeated tap from reloading the same chart.
    view.setEnabled(false);
    // Must run before chartType is reassigned, so that the chart being left is the old one.
    this.chartView.leaveChart(this.chartView.chartType);
    int currType = view.getId();
    if (currType == R.id.min_line)
    {
      chartView.chartType = 0;
      //当前一旦切换到分时图表，最新的分钟图表数据一定要获取
      chartView.getMinuteLine();
    } else {
      // Types: daily 1, weekly 2, monthly 3; an unknown id keeps the previous type but still
      // requests K-line data.
      if (currType == R.id.daily_line)
        chartView.chartType = 1;
      else if (currType == R.id.weekly_line)
        chartView.chartType = 2;
      else if (currType == R.id.monthly_line)
        chartView.chartType = 3;
      chartView.getKLine();
    }
    chartView.showChart(chartView.chartType);
  }
}
