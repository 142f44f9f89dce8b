/*
 * Stand-in for the JavaCPP OpenCV preset class org.bytedeco.javacpp.opencv_core (old JavaCV API),
 * written from the app's calls: the old presets need native libraries, and newer ones moved these
 * names. IplImage is an image buffer of width x height x channels pixels of the given depth.
 */
package org.bytedeco.javacpp;

import java.nio.ByteBuffer;

public class opencv_core {

	/** Unsigned 8-bit channels. */
	public static final int IPL_DEPTH_8U = 8;

	public static class IplImage {

		private ByteBuffer imageData;

		private IplImage(int width, int height, int depth, int channels) {
			this.imageData = ByteBuffer.allocateDirect(width * height * channels * Math.max(1, (depth & 0xff) / 8));
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(width, height, depth, channels);
		}

		/** A view of the pixels from the first byte; writes through it land in the image. */
		public ByteBuffer getByteBuffer() {
			if (imageData == null) {
				throw new IllegalStateException("IplImage released");
			}
			return imageData.duplicate();
		}

		public void release() {
			imageData = null;
		}
	}
}
