/*
 * Shows a reconnect prompt whose text counts seconds while the dialog is started. onStart queues
 * the first tick. Each tick from countdownHandler increments retryCount, rewrites the text and
 * queues the next tick one second later. onStop removes the pending tick, which ends the loop.
 * Taps on the text go to the ClickCallback set by setListener.
 */
package com.selnolix.qiniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;

public class LiveReconnectDialog extends Dialog {
    private Context context;
    private TextView reconnectText;
    private ClickCallback listener;

    private final int delayMillis = 1000;
    private final int reconnectMessage = 1;
    /**
     * Not reset on stop or restart, so showing the dialog again continues from the previous count.
     */
    private int retryCount = 0;

    public LiveReconnectDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_live_disconnect);

        reconnectText = (TextView) findViewById(R.id.text_restart);
        reconnectText.setOnClickListener(new ButtonClickListener());

        // Fills the text before the first tick, so it first reads with a count of 0.
        reconnectText.setText(context.getResources().getString(R.string.live_reconnect, retryCount));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing first keeps a single tick chain alive if onStart runs again before onStop.
        countdownHandler.removeMessages(reconnectMessage);
        countdownHandler.sendEmptyMessageDelayed(reconnectMessage, delayMillis);
    }

    @Override
    protected void onStop() {
        countdownHandler.removeMessages(reconnectMessage);
        super.onStop();
    }

    public void setListener(ClickCallback listener) {
        this.listener = listener;
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // setListener must be called before the text can be tapped.
            listener.onViewClick(v);
        }
    }

    public interface ClickCallback {
        void onViewClick(View v);
    }
    
    /**
     * Reschedules itself on every tick, so the count keeps running while the dialog is showing.
     */
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message counts as a tick; msg.what is never checked.
            retryCount++;
            reconnectText
            .setText(context.getResources().getString(R.string.live_reconnect, retryCount));
            countdownHandler.sendEmptyMessageDelayed(reconnectMessage, delayMillis);
        };
    };
}
