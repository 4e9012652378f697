// Stand-in for AndEngine (audio): keeps volume, looping and playing state, plays no files. See README.
package org.andengine.audio.music;

import java.io.IOException;

import android.content.Context;

/** Opens no asset: the music needs no files. */
public class MusicFactory {

	/**
	 * Ignores the path and checks nothing, unlike AndEngine, which throws IllegalStateException
	 * unless it ends in '/' or is empty.
	 */
	public static void setAssetBasePath(final String pAssetBasePath) {
	}

	public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext, final String pAssetPath) throws IOException {
		return new Music();
	}
}
