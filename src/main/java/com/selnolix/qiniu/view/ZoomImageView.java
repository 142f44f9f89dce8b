package com.selnolix.qiniu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * 大图: an image that grows from the place of its thumbnail (the rect given, in screen pixels) to the whole view,
 * and shrinks back to it. The listener hears 1 when it has grown and 2 when it has shrunk back; a tap shrinks it.
 */
public class ZoomImageView extends ImageView {

	public interface OnTransformListener {
		void onTransform(int mode);
	}

	private int rectWidth;
	private int rectHeight;
	private int rectX;
	private int rectY;
	private boolean prepared;
	private OnTransformListener onTransformListener;

	public ZoomImageView(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomOut();
			}
		});
	}

	public void setImageRect(int width, int height, int x, int y) {
		rectWidth = width;
		rectHeight = height;
		rectX = x;
		rectY = y;
	}

	/** The image grows once the view is laid out. */
	public void prepare() {
		prepared = true;
	}

	public void setOnTransformListener(OnTransformListener listener) {
		onTransformListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (prepared && getWidth() > 0) {
			prepared = false;
			setScaleX((float) rectWidth / getWidth());
			setScaleY((float) rectHeight / getHeight());
			setTranslationX(rectX + rectWidth / 2f - getWidth() / 2f);
			setTranslationY(rectY + rectHeight / 2f - getHeight() / 2f);
			animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300).setListener(ended(1));
		}
	}

	public void zoomOut() {
		animate().scaleX((float) rectWidth / Math.max(1, getWidth())).scaleY((float) rectHeight / Math.max(1, getHeight()))
				.translationX(rectX + rectWidth / 2f - getWidth() / 2f).translationY(rectY + rectHeight / 2f - getHeight() / 2f)
				.setDuration(300).setListener(ended(2));
	}

	private Animator.AnimatorListener ended(final int mode) {
		return new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (onTransformListener != null) {
					onTransformListener.onTransform(mode);
				}
			}
		};
	}
}
