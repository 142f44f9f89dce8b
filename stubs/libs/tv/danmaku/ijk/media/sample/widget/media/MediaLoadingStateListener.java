/*
 * Stand-in for the listener this app added to the ijkplayer sample app's IjkVideoView, written
 * from the app's calls: the sample classes were never published.
 * MediaStateLoading(percent) reports buffering (0 when it starts, 100 when playing starts).
 */
package tv.danmaku.ijk.media.sample.widget.media;

public interface MediaLoadingStateListener {

	void MediaStateLoading(int percent);

	void MediaStateUnknownError();

	void MediaStatePlayFinish();
}
