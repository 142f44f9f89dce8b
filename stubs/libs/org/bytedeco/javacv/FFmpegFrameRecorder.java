/*
 * Stand-in for JavaCV's FFmpegFrameRecorder (old, IplImage-taking API), written from the app's
 * calls: the old JavaCV needs native libraries, and this build has no encoder or RTMP client.
 * It checks and takes the video frames and audio samples between start and stop, keeping the
 * timestamp. It publishes to the url as a push would, without encoding: start connects to the url's
 * host and port and names the stream (the url's path) in a line "publish <path>"; each frame then
 * goes out as a line "video <n>" and its n bytes of pixels, each block of samples as a line
 * "audio <n>" and its n bytes; the connection stays open until stop or release.
 */
package org.bytedeco.javacv;

import org.bytedeco.javacpp.opencv_core.IplImage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;

public class FFmpegFrameRecorder extends FrameRecorder {

	private final String filename;
	private boolean started = false;
	private boolean released = false;
	private Socket connection;

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		this.filename = filename;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.audioChannels = audioChannels;
	}

	@Override
	public void start() throws Exception {
		if (released) {
			throw new Exception("Recorder for " + filename + " was released");
		}
		if (filename == null || filename.length() == 0) {
			throw new Exception("No output url");
		}
		if (imageWidth <= 0 || imageHeight <= 0) {
			throw new Exception("Invalid image size " + imageWidth + "x" + imageHeight);
		}
		try {
			URI url = new URI(filename);
			connection = new Socket(url.getHost(), url.getPort());
			connection.getOutputStream().write(("publish " + url.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
			connection.getOutputStream().flush();
		} catch (java.lang.Exception e) {
			throw new Exception("Could not open " + filename, e);
		}
		started = true;
	}

	@Override
	public void stop() throws Exception {
		started = false;
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
				throw new Exception("Could not close " + filename, e);
			}
			connection = null;
		}
	}

	@Override
	public void release() throws Exception {
		stop();
		released = true;
	}

	@Override
	public void record(IplImage image) throws Exception {
		checkStarted();
		if (image == null) {
			throw new Exception("No image");
		}
		try {
			// At least one byte per pixel, as for any image the encoder takes.
			if (image.getByteBuffer().capacity() < imageWidth * imageHeight) {
				throw new Exception("Image smaller than " + imageWidth + "x" + imageHeight);
			}
			send("video", image.getByteBuffer());
		} catch (IllegalStateException e) {
			throw new Exception("Image released", e);
		}
	}

	@Override
	public void record(Buffer... samples) throws Exception {
		checkStarted();
		if (samples == null || samples.length == 0 || samples[0] == null) {
			throw new Exception("No samples");
		}
		for (Buffer block : samples) {
			if (!(block instanceof ShortBuffer)) {
				throw new Exception("Samples are not 16-bit");
			}
			// The samples as 16-bit PCM is stored, little-endian.
			ByteBuffer bytes = ByteBuffer.allocate(block.remaining() * 2).order(ByteOrder.LITTLE_ENDIAN);
			bytes.asShortBuffer().put(((ShortBuffer) block).duplicate());
			send("audio", bytes);
		}
	}

	/** Writes one frame or block of samples, whole, as the next thing on the connection. */
	private synchronized void send(String kind, ByteBuffer data) throws Exception {
		byte[] bytes = new byte[data.remaining()];
		data.get(bytes);
		try {
			OutputStream out = connection.getOutputStream();
			out.write((kind + " " + bytes.length + "\n").getBytes(StandardCharsets.UTF_8));
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			throw new Exception("Could not write to " + filename, e);
		}
	}

	private void checkStarted() throws Exception {
		if (!started) {
			throw new Exception("Recorder for " + filename + " is not started");
		}
	}
}
