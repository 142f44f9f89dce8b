/*
 * Shows a dialog with one tip message and a confirm view that cancels it; onCreate copies the
 * stored message into the text view.
 */
package com.selnolix.qiniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;

/**
 * 提示对话框
 *
 */
public class TipsDialog extends Dialog {
    private Context context;
    private String message;

    public TipsDialog(Context context) {
        super(context, R.style.qdialog);
        this.context =context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);
        // onCreate runs once, on first show, so setMessage only takes effect if called before
        // then; with no message set, the layout's own text stays.
        if(message!=null) {
            TextView tvContent = (TextView) findViewById(R.id.tv_dialog_content);
            tvContent.setText(message);
        }
        View view=findViewById(R.id.tv_know);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() also notifies any cancel listener before dismissing.
                cancel();
            }
        });
    }

    public void setMessage(int resId) {
        // Resolved at call time through the context given to the constructor.
        message=context.getResources().getString(resId);
    }

    public void setMessage(String message){
        this.message = message;
    }

}
