/*
 * Stand-in for ijkplayer's IjkLibLoader (Bilibili), written from the app's calls: ijkplayer is
 * only published as native Android archives. The type of the loader loadLibrariesOnce takes (the
 * app passes null); this build has no native library for one to load.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
