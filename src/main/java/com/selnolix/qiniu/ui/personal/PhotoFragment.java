package com.selnolix.qiniu.ui.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnolix.qiniu.view.FriendsZoneImageView;

/**
 * One photo of the album pager, shown from its url; a tap goes to the listener.
 */
public class PhotoFragment extends Fragment {

  private Listener listener;

  /**
   * A new page showing the photo at url.
   */
  public PhotoFragment create(String url) {
    PhotoFragment fragment = new PhotoFragment();
    Bundle args = new Bundle();
    args.putString("url", url);
    fragment.setArguments(args);
    return fragment;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FriendsZoneImageView imageView = new FriendsZoneImageView(getActivity());
    imageView.setImageUrl(getArguments().getString("url"));
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v);
        }
      }
    });
    return imageView;
  }

  public interface Listener {
    void onClick(View v);
  }
}
