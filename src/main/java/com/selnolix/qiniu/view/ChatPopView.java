/*
 * Builds one chat bubble, an avatar plus a message, that slides in from the right edge until its
 * full width is visible and then moves on off the left edge. setMessage measures the text and
 * derives the end points and durations from it. prepareAnimations builds both translations from
 * those values and marks the view ready, and playSlide starts the first one. When the slide-in
 * ends, the slide-out starts and the item's position goes to the listener; when the slide-out
 * ends, the view itself is handed back.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.DensityUtil;

public class ChatPopView extends LinearLayout {
    /**
     * onItemFinished fires once the bubble has fully entered, with the position given to the
     * constructor; onViewFinished fires after it has left the screen.
     */
    public interface PopItemListener {
        void onItemFinished(int position);

        void onViewFinished(View view);
    }

    private int                  screenWidth;
    /**
     * X offsets in pixels for the TranslateAnimations: the slide-in runs from screenWidth to
     * leftEdge, and the slide-out runs from rightStart (equal to leftEdge) to rightEdge, which is
     * negative, so the bubble ends fully past the left side.
     */
    private int                  leftEdge;
    private int                  rightStart;
    private int                  rightEdge;
    private HeadImageView        headImage;
    private TextView             messageText;
    private int                  slideInDuration;
    private int                  slideOutDuration;

    private Context              context;

    private PopItemListener      animationEndListener;

    private int                  position;

    private Animation            slideInAnimation;
    private Animation            slideOutAnimation;

    /**
     * Set by prepareAnimations; until setMessage has run, playSlide does nothing.
     */
    private boolean ready;

    public ChatPopView(Context context, int pos) {
        super(context);

        this.position = pos;

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;

        // In the layout editor nothing is inflated, so headImage and messageText stay null there.
        if (!isInEditMode()) {
            View layout = inflater.inflate(R.layout.item_chat_pop, this, true);

            headImage = (HeadImageView) layout.findViewById(R.id.iv_userhead);
            messageText = (TextView) layout.findViewById(R.id.txt_msg_chat_pop);
        }
    }

    public ChatPopView setMessage(CharSequence txt) {
        messageText.setText(txt);

        int screenWidth = DensityUtil.getScreenWidth(context);
        // 动态测量TextView中的宽度
        Paint paint = messageText.getPaint();
        // Bubble width is the text width plus a fixed 43dp, stored negated so it can serve
        // directly as the off-screen-left end point.
        int itemPaintLen = -(int) (paint.measureText((String) txt) + DensityUtil
                .dpToPx(context, 43));

        this.screenWidth = screenWidth;
        // Example: a 1080px screen, 200px of text and 43dp = 129px at density 3 give itemPaintLen
        // -329, leftEdge 751 (the bubble's right side meets the screen edge) and rightEdge -329.
        leftEdge = (Math.abs(screenWidth) - Math.abs(itemPaintLen));
        rightStart = leftEdge;
        rightEdge = itemPaintLen;
        // Both durations move at one screen width per 3000 ms. The slide-in covers the bubble
        // width (329px → 913 ms in the example). The slide-out always covers exactly screenWidth
        // (|-329 - 751| = 1080), so it always lasts 3000 ms.
        slideInDuration = (3000 * Math.abs(this.leftEdge - this.screenWidth) / this.screenWidth);
        slideOutDuration = (3000 * Math.abs(this.rightEdge - this.rightStart) / this.screenWidth);

        prepareAnimations();

        return this;
    }

    public ChatPopView setUin(long uin) {
        headImage.setImageByUin(uin);

        return this;
    }

    private void prepareAnimations() {
        slideInAnimation = new TranslateAnimation(screenWidth, leftEdge, 0, 0);
        slideOutAnimation = new TranslateAnimation(rightStart, rightEdge, 0, 0);

        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing first drops the filled-after slide-in before the slide-out takes over,
                // starting from the same x.
                ChatPopView.this.clearAnimation();
                ChatPopView.this.startAnimation(slideOutAnimation);
                if (animationEndListener != null) {
                    animationEndListener.onItemFinished(position);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Fill-after holds the bubble at leftEdge instead of letting it snap back to its layout
        // position.
        slideInAnimation.setFillAfter(true);
        slideInAnimation.setDuration(slideInDuration);
        slideInAnimation.setInterpolator(new AccelerateInterpolator());

        // 滑动退出的动画
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationEndListener != null) {
                    animationEndListener.onViewFinished(ChatPopView.this);
                }
            }
        });

        // Keeps the bubble off-screen after it exits, until the listener removes or reuses it.
        slideOutAnimation.setFillAfter(true);
        slideOutAnimation.setDuration(slideOutDuration);
        slideOutAnimation.setInterpolator(new DecelerateInterpolator());

        this.ready = true;
    }

    public void setOnAnimationEndListener(PopItemListener onAnimationEndListener) {
        animationEndListener = onAnimationEndListener;
    }

    /**
     * Call after setMessage; earlier calls are ignored because no animation exists yet.
     */
    public void playSlide() {
        if (this.ready) {
            this.startAnimation(slideInAnimation);
        }
    }
}
