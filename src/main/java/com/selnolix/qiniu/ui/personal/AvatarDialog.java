/*
 * Shows the avatar source dialog in a transparent frame style and passes a tap on its camera or
 * album button to the Listener given by setListener.
 */
package com.selnolix.qiniu.ui.personal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.selnolix.qiniu.R;

/**
 * 选择头像: take the new photo with the camera or pick it from the album.
 */
public class AvatarDialog extends Dialog {

  private Listener listener;

  public AvatarDialog(Context context) {
    super(context, R.style.transparentFrameWindowStyle);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_avatar);
    findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // setListener has to be called before a button is tapped, since both taps call the
        // listener directly.
        listener.onCameraClick(v);
      }
    });
    findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onAlbumClick(v);
      }
    });
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * Each method receives the button that was tapped; the caller decides how to take or pick the
   * photo.
   */
  public interface Listener {
    void onAlbumClick(View v);

    void onCameraClick(View v);
  }
}
