/*
 * Stand-in for the JavaCPP FFmpeg preset class org.bytedeco.javacpp.avcodec (old JavaCV API), written
 * from the app's calls: the old presets need native libraries, and newer ones moved these names.
 * The codec ids the app passes to FFmpegFrameRecorder.
 */
package org.bytedeco.javacpp;

public class avcodec {

	public static final int AV_CODEC_ID_H264 = 28;
	public static final int AV_CODEC_ID_AAC = 86018;
}
