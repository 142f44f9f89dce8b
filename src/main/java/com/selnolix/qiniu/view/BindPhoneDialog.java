/*
 * Shows the phone-binding layout as a dialog in the qdialog style and connects one caller-supplied
 * click listener to its bind button.
 */
package com.selnolix.qiniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnolix.qiniu.R;

public class BindPhoneDialog extends Dialog {

    private View.OnClickListener clickListener;
    private Button bindButton;

    public BindPhoneDialog(Context context) {
        super(context, R.style.qdialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_bind_phone);

        bindButton = (Button) findViewById(R.id.btn_dialog_bind);

        // The listener is attached only here, when the dialog is first shown, so
        // setOnBindClickListener must be called before show(); a later call is stored but never
        // reaches the button.
        if (clickListener != null) {
            bindButton.setOnClickListener(clickListener);
        }
    }

    public void setOnBindClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
