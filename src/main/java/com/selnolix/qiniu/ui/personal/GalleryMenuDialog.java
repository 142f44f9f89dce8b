/*
 * A two-button menu dialog in a transparent frame style that passes a click on either button to
 * one OnMenuClickListener. The clicked view itself is passed on, so the listener can tell the
 * buttons apart by id. The listener has to be set before a button is clicked, since the click
 * handler calls it directly.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnolix.qiniu.R;

public class GalleryMenuDialog extends Dialog {

  private Button leftButton;

  private Button rightButton;

  private OnMenuClickListener listener;

  private Context context;

  public GalleryMenuDialog(Context context) {
    super(context, R.style.transparentFrameWindowStyle);
    this.context = context;

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The buttons are looked up here and not in the constructor, so they exist only once the
    // dialog has been created.
    setContentView(R.layout.dialog_personal_gallery_menu_status);
    leftButton = (Button) findViewById(R.id.btn_left);
    rightButton = (Button) findViewById(R.id.btn_right);
    leftButton.setOnClickListener(new ButtonClickListener());
    rightButton.setOnClickListener(new ButtonClickListener());
  }

  public void setOnMenuClickListener(OnMenuClickListener listener) {
    this.listener = listener;
  }

  public interface OnMenuClickListener {
    void onMenuItemClick(View view);
  }

  /**
   * One class serves both buttons; the view it receives is the clicked button.
   */
  private class ButtonClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      listener.onMenuItemClick(view);
    }
  }
}
