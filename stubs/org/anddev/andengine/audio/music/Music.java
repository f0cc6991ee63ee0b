/* Stand-in for AndEngine's Music (GLES1 API): music is a device; this keeps its state and logs it. */
package org.anddev.andengine.audio.music;

import android.util.Log;

public class Music {
	private final String mAssetPath;
	private boolean mPlaying;
	private boolean mLooping;

	public Music(String pAssetPath) {
		mAssetPath = pAssetPath;
	}

	/**
	 * Only a flag is set and a line logged. AndEngine's Music starts an Android MediaPlayer, but
	 * here nothing sounds.
	 */
	public void play() {
		mPlaying = true;
		Log.i("Music", "play " + mAssetPath);
	}

	public void pause() {
		mPlaying = false;
		Log.i("Music", "pause " + mAssetPath);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void setLooping(boolean pLooping) {
		mLooping = pLooping;
	}
}
