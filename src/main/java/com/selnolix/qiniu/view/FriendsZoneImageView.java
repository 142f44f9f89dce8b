package com.selnolix.qiniu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.i.a.b.c_2;
import com.i.a.b.d_2;
import com.i.a.b.e_2;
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
        // Every instance shares the one loader held by ImageLoaderHolder.
        d_2 loader = ImageLoaderHolder.getInstance(context).getLoader();
        loader.a(url, this);

    }

    public void displayImage(String url, com.i.a.b.f.a_2 listener) {
        d_2 loader = ImageLoaderHolder.getInstance(context).getLoader();
        loader.a(url, this, listener);
    }

    /**
     * Built once on first use with that caller's context; contexts passed later are ignored.
     */
    private static class ImageLoaderHolder {
        private d_2 imageLoader;

        private static ImageLoaderHolder instance;

        public static ImageLoaderHolder getInstance(Context context) {
            if (instance == null) {
                instance = new ImageLoaderHolder(context);
            }

            return instance;
        }

        public ImageLoaderHolder(Context context) {
            imageLoader = d_2.a();
            // RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
            c_2 options = new c_2.a_2()
                    .a(R.drawable.empty_photo)
                    .b(R.drawable.empty_photo)
                    .a(true)
                    .b(true)

                    .a(Bitmap.Config.RGB_565)
                    .a();

            e_2 config = new e_2.a_2(context)
                    .a(options)
                    .a(50 * 1024 * 1024) // 50 Mb
                    .b(100)
                    .a()
                    .b();

            // The config is applied in the constructor, so the loader is configured before
            // getLoader can return it.
            imageLoader.a(config);
        }

        public d_2 getLoader() {
            return imageLoader;
        }
    }

}
