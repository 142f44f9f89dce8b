package com.selnolix.qiniu.testing;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Robolectric's bitmap, whose copyPixelsToBuffer copies a cropped bitmap's pixels (Robolectric's copies all those of the
 * bitmap it was cut from, which overflow the buffer), as the anchor's screen capture crops the screen below its bars.
 */
@Implements(Bitmap.class)
public class CroppedBitmap extends ShadowLegacyBitmap {
	@RealObject
	private Bitmap bitmap;

	@Implementation
	@Override
	protected void copyPixelsToBuffer(Buffer dst) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		((ByteBuffer) dst).asIntBuffer().put(pixels);
	}
}
