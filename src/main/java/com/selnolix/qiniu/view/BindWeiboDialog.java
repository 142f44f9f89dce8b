/*
 * Shows the Weibo-binding layout as a dialog in the qdialog style and passes taps on its bind
 * button to one click listener that the caller sets.
 */
package com.selnolix.qiniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnolix.qiniu.R;

public class BindWeiboDialog extends Dialog {

    private View.OnClickListener clickListener;
    private Button bindButton;

    public BindWeiboDialog(Context context) {
        super(context, R.style.qdialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_bind_weibo);

        bindButton = (Button) findViewById(R.id.btn_dialog_bind);

        // onCreate runs once, on first show, so a listener set after that point is kept in the
        // field but is never attached to bindButton.
        if (clickListener != null) {
            bindButton.setOnClickListener(clickListener);
        }
    }

    public void setOnBindClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
