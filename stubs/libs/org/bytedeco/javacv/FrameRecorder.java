/*
 * Stand-in for JavaCV's FrameRecorder (old, IplImage-taking API), written from the app's calls:
 * the old JavaCV needs native libraries, and newer ones record Frame objects instead.
 * The recorder settings and the timestamp (microseconds) of the next frame or samples.
 */
package org.bytedeco.javacv;

import org.bytedeco.javacpp.opencv_core.IplImage;

import java.nio.Buffer;
import java.util.HashMap;
import java.util.Map;

public abstract class FrameRecorder {

	protected String format;
	protected int imageWidth;
	protected int imageHeight;
	protected int audioChannels;
	protected int videoCodec;
	protected int audioCodec;
	protected double frameRate;
	protected int sampleRate;
	protected Map<String, String> videoOptions = new HashMap<String, String>();
	protected long timestamp = 0;

	public void setFormat(String format) {
		this.format = format;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	public void setVideoCodec(int videoCodec) {
		this.videoCodec = videoCodec;
	}

	public void setAudioCodec(int audioCodec) {
		this.audioCodec = audioCodec;
	}

	public void setVideoOption(String key, String value) {
		videoOptions.put(key, value);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public abstract void start() throws Exception;

	public abstract void stop() throws Exception;

	public abstract void release() throws Exception;

	public abstract void record(IplImage image) throws Exception;

	public abstract void record(Buffer... samples) throws Exception;

	public static class Exception extends java.lang.Exception {

		public Exception(String message) {
			super(message);
		}

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
