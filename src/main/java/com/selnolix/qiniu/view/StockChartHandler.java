/*
 * Applies load results to StockChartView on the handler's thread, holding the view only weakly so
 * that queued messages do not keep it alive.
 */
package com.selnolix.qiniu.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用封装
 *
 */
class StockChartHandler extends Handler{
    WeakReference<StockChartView> chartRef;

    public StockChartHandler(StockChartView chartView){
        chartRef=new WeakReference<StockChartView>(chartView);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        StockChartView chartView=chartRef.get();
        // 视图已被回收时不再处理
        if(chartView==null) return;
        // Message 1 is a failed load, so the handler only hides the loading view. Message 0 is new
        // K-line data: the handler hides the loading view unless the minute chart is showing, then
        // redraws.
        if(msg.what==1){
            chartView.loadingView.setVisibility(8);
        }else if(msg.what==0){
            if (chartView.chartType!=0)
                chartView.loadingView.setVisibility(8);
            chartView.refreshKLine();
        }
        // Cleared for any message that reaches a live view, whatever its what value.
        chartView.isLoading=false;
    }
}
