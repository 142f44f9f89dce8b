/*
 * Stand-in for ijkplayer's IjkLibLoader (Bilibili), written from the app's calls: ijkplayer is
 * only published as native Android archives. Loads a native library by name.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {

	void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
