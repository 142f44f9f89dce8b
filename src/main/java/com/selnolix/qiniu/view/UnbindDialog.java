/*
 * Builds a confirm dialog whose layout is set in the constructor, so setMessage works before show.
 * Taps on confirm and cancel go to the listener's two methods.
 */
package com.selnolix.qiniu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;

/**
 * 解绑确认: the message, and confirm or cancel for the listener.
 */
public class UnbindDialog extends Dialog {

    private UnbindListener listener;
    private final TextView messageView;

    public UnbindDialog(Context context) {
        super(context, R.style.qdialog);
        setContentView(R.layout.dialog_unbind);
        messageView = (TextView) findViewById(R.id.tv_dialog_content);
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setListener must come before the dialog can
                // be tapped. Neither tap dismisses the dialog here.
                listener.onConfirm();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setListener(UnbindListener listener) {
        this.listener = listener;
    }

    public interface UnbindListener {
        void onConfirm();

        void onCancel();
    }
}
