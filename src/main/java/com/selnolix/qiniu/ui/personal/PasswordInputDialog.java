/*
 * A dialog that asks for a password and reports cancel and confirm to an optional
 * PasswordInputListener. Confirm reaches the listener only when the field holds at least 6
 * characters; shorter input shows a tip instead. The caller reads the typed text with getPassword,
 * and every show starts with an empty field.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;

public class PasswordInputDialog extends Dialog {

  private PasswordInputListener listener;

  private EditText passwordEdit;

  private TextView tipsView;

  public PasswordInputDialog(Context ctx) {
    // The layout is built in the constructor, so the views exist before show or getPassword is
    // called.
    super(ctx, R.style.qdialog);
    initView(ctx);
  }

  private void initView(Context ctx) {
    setContentView(R.layout.dialog_input_password);
    passwordEdit = (EditText) findViewById(R.id.et_passswd);
    View cancelButton = findViewById(R.id.tv_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onCancel();
        }
      }
    });
    View confirmButton = findViewById(R.id.tv_confirm);
    confirmButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Passwords need at least 6 characters
        if (TextUtils.isEmpty(getPassword())
            || (getPassword().length() < 6)) {
          // Example: "abc12" has 5 characters and only reveals the tip, while "abc123" hides it
          // and calls onConfirm. The dialog is not dismissed here in either case.
          tipsView.setVisibility(View.VISIBLE);
        } else {
          tipsView.setVisibility(View.GONE);
          if (listener != null) {
            listener.onConfirm();
          }
        }

      }
    });
    // tipsView is assigned after the confirm handler is registered; the handler reads it only on a
    // click, which comes after this line has run.
    tipsView = (TextView) findViewById(R.id.tv_tips);
    tipsView.setVisibility(View.GONE);
  }

  public String getPassword() {
    return passwordEdit.getText().toString();
  }

  public void setListener(PasswordInputListener listener) {
    this.listener = listener;
  }

  @Override
  public void show() {
    // Clearing the field on each show stops a password typed earlier from reappearing when the
    // same dialog instance is shown again.
    if (passwordEdit != null) passwordEdit.setText("");
    super.show();
  }

  public interface PasswordInputListener {
    void onConfirm();

    void onCancel();
  }
}
