/*
 * Shows an update prompt with the new version, a scrollable change log, update and cancel buttons
 * and a box to ignore this version. The setters only store values, which onCreate reads once on
 * first show, so setUpdateInfo, setForceUpdate and setButtonListeners must all be called before
 * show(). Ticking the box records the version through UserPrefs. A forced update hides both the
 * cancel button and the box.
 */
package com.selnolix.qiniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.UserPrefs;

public class UpdateDialog extends Dialog {
    /**
     * When true, the update button is the only action left, because the dialog is also
     * non-cancelable.
     */
    private Boolean forceUpdate = false;
    private String  version     = "";
    /**
     * Both default to empty strings, so a dialog shown without setUpdateInfo shows the label with
     * no version.
     */
    private String  content     = "";
    private UserPrefs preferences;
    private View.OnClickListener updateListener;
    private View.OnClickListener cancelListener;

    private Button updateButton;
    private Button cancelButton;

    public UpdateDialog(Context context) {
        super(context, R.style.qdialog);
        initPreferences(context);
    }

    private void initPreferences(Context context) {
        preferences = new UserPrefs(context);
        // The back key and outside taps never close it; only the button listeners can.
        setCancelable(false);
    }

    public void setUpdateInfo(String version, String content) {
        this.version = version;
        this.content = content;
    }

    public void setForceUpdate(Boolean isForce) {
        this.forceUpdate = isForce;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_update);

        TextView versionTextView = (TextView) findViewById(R.id.umeng_update_version);
        versionTextView.setText("发现新版本" + version);

        TextView contentTextView = (TextView) findViewById(R.id.umeng_update_content);
        contentTextView.setText(content);

        // 设置滚动事件
        contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        updateButton = (Button) findViewById(R.id.umeng_update_id_ok);
        cancelButton = (Button) findViewById(R.id.umeng_update_id_cancel);

        // These are whatever setButtonListeners stored before first show; nothing here dismisses
        // the dialog, so each listener must do that itself.
        updateButton.setOnClickListener(updateListener);
        cancelButton.setOnClickListener(cancelListener);

        CheckBox ignoreCheckBox = (CheckBox) findViewById(R.id.umeng_update_id_check);
        ignoreCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The stored value is the version text from setUpdateInfo.
                    preferences.setIgnoreVersion(version);
                } else {
                    // Unchecking overwrites the stored value with an empty string rather than
                    // restoring any earlier one.
                    preferences.setIgnoreVersion("");
                }
            }
        });

        // Hiding the box as well means a forced update cannot be skipped for this version.
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
            ignoreCheckBox.setVisibility(View.GONE);
        }
    }

    public void setButtonListeners(View.OnClickListener updateListener,
            View.OnClickListener cancelListener) {
        this.updateListener = updateListener;
        this.cancelListener = cancelListener;
    }
}
