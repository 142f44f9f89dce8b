/*
 * Draws one filled bar from the left edge, whose width and colour come from a volume value set in
 * XML or through setVolumeValue.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selnolix.qiniu.R;

public class VolumeLineView extends  View{
	private double volumeValue;
	private Paint paint;
	private int drawWidth;
	public VolumeLineView(Context context) {
		super(context);
		init(context, null);
	}

	public VolumeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public VolumeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attr){
		TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.volume_line_format);

		volumeValue = (double)typedArray.getInt(R.styleable.volume_line_format_lineVolume, 0);
		typedArray.recycle();
		// Nothing is drawn until setVolumeValue sets a width, even when lineVolume was given in
		// XML.
		drawWidth = 0;
		paint = new Paint();
	}

	public double getVolumeValue() {
		return volumeValue;
	}

	public void setVolumeValue(double mVolumeValue) {
		this.volumeValue = mVolumeValue;
		// Above 35 the bar is proportional: the width divided by 120 in integer pixels, times the
		// truncated value, so width 600 and value 40 give 5 × 40 = 200 px. At 35 or below the
		// whole width is filled in the background colour. The width is read at call time.
		if(mVolumeValue > 35f){
			paint.setColor(getResources().getColor(R.color.volume_color));
			drawWidth = (int) getVolumeValue() * (getWidth() / 120);
		}else{
			paint.setColor(getResources().getColor(R.color.live_volume_bg));
			drawWidth = getWidth();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawRect(0f, 0f, drawWidth, getHeight(), paint);
	}
}
