/*
 * Opens BigImageActivity with a 40 by 30 bitmap in a bundle plus the thumbnail's on-screen
 * position and size, checks that the zoom view shows that very bitmap, and that Back finishes the
 * screen only after a delay.
 */
package com.selnolix.qiniu.ui.discovery;

import static com.selnolix.qiniu.testing.Backend.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.selnolix.qiniu.view.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Big image: the bitmap passed in grows from its thumbnail's place; Back shrinks it back and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BigImageActivityTest {

	@Test
	public void imageIsShownAndBackClosesIt() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		Bundle bundle = new Bundle();
		bundle.putParcelable("image", bitmap);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class).putExtra("bundle", bundle)
				.putExtra("locationX", 10).putExtra("locationY", 20).putExtra("width", 40).putExtra("height", 30);
		BigImageActivity activity = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
		// assertSame rather than assertEquals: the drawable must wrap the instance passed in the
		// bundle.
		assertSame(bitmap, ((BitmapDrawable) activity.zoomView.getDrawable()).getBitmap());

		activity.onBackPressed();
		// Right after Back the activity is still open, since closing waits for the shrink; the
		// wait then sees it finish.
		assertFalse(activity.isFinishing());
		waitFor(activity::isFinishing);
	}
}
