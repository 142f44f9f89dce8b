/*
 * Shows a user's avatar in a RoundImage, loaded with Glide from server URLs built by buildUinUrl
 * or buildImgUrl. currentKey holds the image key of the last setImage call, so repeating the same
 * non-empty key skips the reload. Every other way of setting the image clears it, so a setImage
 * after them always reloads.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.selnolix.qiniu.R;
import com.selnolix.qiniu.net.ServerUrls;
import com.selnolix.qiniu.util.ErrorUtil;
import com.selnolix.qiniu.util.Logger2;

import java.util.HashMap;

/**
 * 展示用户的头像
 */
public class HeadImageView extends RoundImage {
    private static final String TAG = HeadImageView.class.getSimpleName();
    protected Context context;
    public static int STYLE_1 = 1;
    public static int STYLE_2 = 2;
    public static int STYLE_3 = 3;
    public static int STYLE_4 = 4;

    public HeadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public HeadImageView(Context context) {
        super(context);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }


    /**
     * 建立根据UIN展示url
     */
    public static String buildUinUrl(long uin, Context context) {
        // The query carries the user id as param.ta, STYLE_1 ("1") as param.style, plus the common
        // parameters from ServerUrls; uin 42 gives ErrorUtil.baseUrl + "/head.get8uin.do?"
        // followed by that query.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("param.ta", Long.toString(uin));
        param.put("param.style", String.valueOf(STYLE_1));
        ServerUrls.addCommonParams(context, param, false);
        String url = ErrorUtil.baseUrl + "/head.get8uin.do?" + ServerUrls.buildQuery(param);
        return url;
    }

    /**
     * Same shape as buildUinUrl, but keyed by the image key as param.img and with no style
     * parameter.
     */
    public static String buildImgUrl(String keyImg, Context context) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("param.img", keyImg);
        ServerUrls.addCommonParams(context, param, false);
        String url = ErrorUtil.baseUrl  + "/head.get8img.do?" + ServerUrls.buildQuery(param);
        return url;
    }


    private  String currentKey;

    /**
     * 使用用户头像的媒体id展示头像
     */
    public void setImageByKey(String headImg) {
        setImage(headImg, R.drawable.headimg_man);
    }

    public void setImage(String headImg, int defaultDrawableID) {

        // Both keys must be non-empty to match, so setImage with an empty key always runs the
        // load.
        if (!TextUtils.isEmpty(currentKey) && !TextUtils.isEmpty(headImg) && currentKey.equals(headImg)) {
            Logger2.debug(TAG, "与原来的相同，不用修改");
        } else {
            currentKey = headImg;
            String url = "";

            if (!TextUtils.isEmpty(headImg)) {
                url = buildImgUrl(headImg, context);
            }

            // A defaultDrawableID of 0 means no placeholder; both branches cache all versions on
            // disk with DiskCacheStrategy.ALL.
            if (defaultDrawableID != 0) {
                Glide.with(context).load(url).placeholder(defaultDrawableID).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(this);
            } else {
                Glide.with(context).load(url).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(this);
            }


        }
    }

    public void cancelRequest() {
        currentKey = null;
        Glide.clear(this);
    }

    /**
     * 通过uin设置url
     */
    public void setImageByUin(long uin) {
        currentKey = null;
        // uin 0 gets the default head resource instead of a server request.
        if (uin == 0) {
            setImageByResID(R.drawable.headimg_man);
        } else {
            String url = buildUinUrl(uin, context);
            Glide.with(context).load(url).placeholder(R.drawable.headimg_man).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(this);

        }
    }

    /**
     * 通过资源id设置头像
     */
    public void setImageByResID(int resID) {
        // Clearing the key first means a later setImage with the earlier key loads again.
        currentKey = null;
        Glide.with(context).load("").placeholder(resID).into(this);
    }
}
