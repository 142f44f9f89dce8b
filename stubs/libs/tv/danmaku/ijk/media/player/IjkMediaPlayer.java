/*
 * Stand-in for ijkplayer's IjkMediaPlayer (Bilibili), written from the app's calls: ijkplayer is
 * only published as native Android archives, and this build has no native decoder. Only the
 * static set-up calls the app makes: there are no native libraries to load or profile.
 */
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {

	private IjkMediaPlayer() {
	}

	/** There are no native libraries to load: libLoader, null for the default, has nothing to do. */
	public static void loadLibrariesOnce(IjkLibLoader libLoader) {
	}

	/** Starts native profiling of libName: nothing native runs here, so there is nothing to profile. */
	public static void native_profileBegin(String libName) {
	}

	public static void native_profileEnd() {
	}
}
