/*
 * newInstance stores the URL in the fragment's arguments under "url", and onCreate reads it back
 * from there, so the URL survives when the system recreates the fragment. onCreateView inflates
 * the layout and wraps the image view in a PhotoViewAttacher for zooming and taps.
 * onActivityCreated then starts the load through FriendsZoneImageView.displayImage, and its
 * listener drives the progress bar and the failure toast.
 */
package com.selnolix.qiniu.ui.zone;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import uk.co.senab.photoview.PhotoViewAttacher;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.view.FriendsZoneImageView;

/**
 * Shows one image from a URL with a progress bar and a toast on failure. Passing the callback to
 * attacher.setOnPhotoTapListener ends the host activity.
 */
public class ImageDetailFragment extends Fragment {
    private String imageUrl;

    private FriendsZoneImageView imageView;

    private PhotoViewAttacher attacher;

    private ProgressBar progressBar;

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments imageUrl is null, and that null is passed to displayImage unchanged.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (FriendsZoneImageView) v.findViewById(R.id.image);
        attacher = new PhotoViewAttacher(imageView);

        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                getActivity().finish();
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.loading);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only here, after onCreateView has created imageView, progressBar and the
        // attacher that the listener uses.
        imageView.displayImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Each listed failure type maps to one message; a type not listed leaves message
                // null.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                // The callback can arrive after the fragment has left its activity. In that case
                // getActivity returns null and no toast is shown, but the progress bar is still
                // hidden.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // attacher.update is called only after a bitmap has been set on the view.
                attacher.update();
            }
        });
    }
}
