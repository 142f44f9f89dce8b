/*
 * Stand-in for ijkplayer's misc.ITrackInfo (Bilibili), written from the app's calls: ijkplayer is
 * only published as native Android archives. One audio, video or subtitle stream of a source; the
 * app only passes arrays of them along.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
}
