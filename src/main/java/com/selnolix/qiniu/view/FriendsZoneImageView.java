/*
 * An ImageView that loads images from URLs through the process-wide Universal Image Loader
 * instance. Both load methods go through ImageLoaderHolder, whose first use configures that
 * loader. The overload with a listener passes it on to displayImage for load callbacks.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnolix.qiniu.R;

/**
 * 朋友圈中展示的imageview
 */
public class FriendsZoneImageView extends ImageView {

    private Context context;

    public FriendsZoneImageView(Context context) {
        super(context);
        initContext(context);
    }

    public FriendsZoneImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public FriendsZoneImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    public void setImageUrl(String url) {
        ImageLoader loader = ImageLoaderHolder.getInstance(context).getLoader();
        loader.displayImage(url, this);

    }

    public void displayImage(String url, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        ImageLoader loader = ImageLoaderHolder.getInstance(context).getLoader();
        loader.displayImage(url, this, listener);
    }

    private static class ImageLoaderHolder {
        private ImageLoader imageLoader;

        private static ImageLoaderHolder instance;

        /**
         * Lazily creates one shared holder; the context of the first caller configures the loader,
         * and later contexts are ignored.
         */
        public static ImageLoaderHolder getInstance(Context context) {
            if (instance == null) {
                instance = new ImageLoaderHolder(context);
            }

            return instance;
        }

        public ImageLoaderHolder(Context context) {
            imageLoader = ImageLoader.getInstance();
            // Images loaded without their own options show empty_photo while loading and on
            // failure, are cached in memory and on disk, and are decoded as RGB_565, two bytes per
            // pixel.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.empty_photo)
                    .showImageOnFail(R.drawable.empty_photo)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)

                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // The disk cache also holds at most 100 files, and the loader writes debug logs.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(options)
                    .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                    .diskCacheFileCount(100)
                    .writeDebugLogs()
                    .build();

            // Reached only when getInstance finds no holder yet.
            imageLoader.init(config);
        }

        public ImageLoader getLoader() {
            return imageLoader;
        }
    }

}
