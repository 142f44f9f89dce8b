/*
 * Shows one bitmap full screen in a zoomable view, starting from the size and position passed in
 * the intent. Back asks the view to zoom out, and the activity finishes only when the view reports
 * transform mode 2.
 */
package com.selnolix.qiniu.ui.discovery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.view.ZoomImageView;

public class BigImageActivity extends Activity{

	private int locationX;
	private int locationY;
	private int imageWidth;
	private int imageHeight;
	private String uin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		uin = getIntent().getStringExtra("uin");
		getIntent().getStringExtra("sex");
		// The "bundle" extra must be present, while the bitmap inside it may be missing, which is
		// logged below.
		Bitmap bitmap = getIntent().getBundleExtra("bundle").getParcelable("image");
		// Missing position and size extras default to 0.
		locationX = getIntent().getIntExtra("locationX", 0);
		locationY = getIntent().getIntExtra("locationY", 0);
		imageWidth = getIntent().getIntExtra("width", 0);
		imageHeight = getIntent().getIntExtra("height", 0);
		
		zoomView = new ZoomImageView(this);
		zoomView.setImageRect(imageWidth, imageHeight, locationX, locationY);
		zoomView.prepare();
		zoomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		zoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		setContentView(zoomView);
		if(bitmap != null){
			zoomView.setImageBitmap(bitmap);
		} else {
			Logger2.warn("BigImageActivity", "bitmap = null");
		}
		
		// This listener is the only path that finishes the activity, because back is redirected to
		// zoomOut().
		zoomView.setOnTransformListener(new ZoomImageView.OnTransformListener() {
			@Override
			public void onTransform(int mode) {
				if(mode == 2){
					finish();
				}
			}
		});
	}
	
	/**
	 * Assigned in onCreate; onBackPressed relies on it being set.
	 */
	ZoomImageView zoomView = null;

	@Override
	public void onBackPressed() {
		zoomView.zoomOut();
	}
	

	@Override
	protected void onPause() {
		super.onPause();

		// When finishing, the exit animation is suppressed.
		if (isFinishing()) {
			overridePendingTransition(0, 0);
		}
		// Analytics page start and end are reported in pairs under this activity's name.
		com.stats.agent.Analytics.onPageEnd("BigImageActivity");
		com.stats.agent.Analytics.onPause(this);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		com.stats.agent.Analytics.onPageStart("BigImageActivity");
		com.stats.agent.Analytics.onResume(this);
		
	}

	
}
