/* Stand-in for AndEngine's MusicFactory (GLES1 API): opens the asset, so a missing file fails. */
package org.anddev.andengine.audio.music;

import android.content.Context;

import java.io.IOException;

public class MusicFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Music createMusicFromAsset(MusicManager pMusicManager, Context pContext, String pAssetPath)
			throws IOException {
		pContext.getAssets().open(sAssetBasePath + pAssetPath).close();
		// The manager argument is ignored here, while AndEngine registers the new Music with it.
		return new Music(sAssetBasePath + pAssetPath);
	}
}
