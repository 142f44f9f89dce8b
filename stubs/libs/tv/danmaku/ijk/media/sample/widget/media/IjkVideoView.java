/*
 * Stand-in for the ijkplayer sample app's IjkVideoView (Bilibili, with this app's loading
 * listener), written from the app's calls: the sample classes were never published, and this
 * build has no native decoder.
 * A FrameLayout that shows nothing. After setVideoURI and start it goes through the player's
 * states as a player that decodes no frames would: loading, then playing, then completed, each
 * reported to the MediaLoadingStateListener from the main looper. Playing reads the stream from the
 * uri's host and port, asked for in a line "play <path>", without decoding it; the stream is
 * completed when that connection closes or cannot be made.
 */
package tv.danmaku.ijk.media.sample.widget.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkVideoView extends FrameLayout {

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Uri mUri;
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	private MediaLoadingStateListener mLoadingStateListener;
	private Socket mConnection;

	public IjkVideoView(Context context) {
		super(context);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setLoadingStateListener(MediaLoadingStateListener listener) {
		mLoadingStateListener = listener;
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo() {
		if (mUri == null) {
			return;
		}
		release(false);
		mCurrentState = STATE_PREPARING;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCurrentState = STATE_PREPARED;
				if (mLoadingStateListener != null) {
					mLoadingStateListener.MediaStateLoading(0);
				}
				if (mTargetState == STATE_PLAYING) {
					startPlayback();
				}
			}
		});
	}

	public void start() {
		if (isInPlaybackState()) {
			startPlayback();
		}
		mTargetState = STATE_PLAYING;
	}

	private void startPlayback() {
		mCurrentState = STATE_PLAYING;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mLoadingStateListener != null) {
					mLoadingStateListener.MediaStateLoading(100);
				}
				readStream();
			}
		});
	}

	/** Reads the stream on a thread of its own until it ends, then completes unless stopped before. */
	private void readStream() {
		final Socket connection = new Socket();
		final Uri uri = mUri;
		mConnection = connection;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connection.connect(new InetSocketAddress(uri.getHost(), uri.getPort()));
					connection.getOutputStream().write(("play " + uri.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
					InputStream in = connection.getInputStream();
					byte[] data = new byte[8192];
					while (in.read(data) >= 0) {
						// nothing is decoded or shown
					}
				} catch (Exception e) {
					// no connection, or it broke: the stream has ended
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mConnection != connection) {
							return;
						}
						closeConnection();
						mCurrentState = STATE_PLAYBACK_COMPLETED;
						mTargetState = STATE_PLAYBACK_COMPLETED;
						if (mLoadingStateListener != null) {
							mLoadingStateListener.MediaStatePlayFinish();
						}
					}
				});
			}
		}, "ijk-stream");
		reader.setDaemon(true);
		reader.start();
	}

	private void closeConnection() {
		if (mConnection != null) {
			try {
				mConnection.close();
			} catch (IOException ignored) {
				// closed already
			}
			mConnection = null;
		}
	}

	private boolean isInPlaybackState() {
		return mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
	}

	public boolean isPlaying() {
		return mCurrentState == STATE_PLAYING;
	}

	public void stopPlayback() {
		mHandler.removeCallbacksAndMessages(null);
		closeConnection();
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
	}

	public void release(boolean cleartargetstate) {
		mHandler.removeCallbacksAndMessages(null);
		closeConnection();
		mCurrentState = STATE_IDLE;
		if (cleartargetstate) {
			mTargetState = STATE_IDLE;
		}
	}

	/** Background play is the sample app's setting, off in this app. */
	public boolean isBackgroundPlayEnabled() {
		return false;
	}

	/** Would hand the player to a background service; with background play off it is not reached. */
	public void enterBackground() {
	}

	/** Would take the player back from the background service, which never has one here. */
	public void stopBackgroundPlay() {
	}

	/** The source's streams: null without a player, none for a source that decodes nothing. */
	public ITrackInfo[] getTrackInfo() {
		if (!isInPlaybackState()) {
			return null;
		}
		return new ITrackInfo[0];
	}

	public void selectTrack(int stream) {
	}

	public void deselectTrack(int stream) {
	}

	/** -1: no stream of trackType is selected. */
	public int getSelectedTrack(int trackType) {
		return -1;
	}
}
