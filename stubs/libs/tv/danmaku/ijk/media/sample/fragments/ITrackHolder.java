/*
 * Stand-in for the ijkplayer sample app's fragments.ITrackHolder (Bilibili), written from the
 * app's calls: the sample classes were never published. Gives access to the streams of the source
 * being played.
 */
package tv.danmaku.ijk.media.sample.fragments;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public interface ITrackHolder {

	ITrackInfo[] getTrackInfo();

	int getSelectedTrack(int trackType);

	void selectTrack(int stream);

	void deselectTrack(int stream);
}
