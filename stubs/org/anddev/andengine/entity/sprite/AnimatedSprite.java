/*
 * Stand-in for AndEngine's AnimatedSprite (GLES1 API), written from this game's calls: a sprite
 * of one tile of a tiled region, whose tile index steps through frames as the engine updates it.
 */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends Sprite {
	private int mCurrentTileIndex;
	private long[] mFrameDurations;
	private int mFirstTileIndex;
	private int mFrame;
	private boolean mLoop;
	private float mFrameSecondsElapsed;

	public AnimatedSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
	}

	public int getCurrentTileIndex() {
		return mCurrentTileIndex;
	}

	public void setCurrentTileIndex(int pTileIndex) {
		mCurrentTileIndex = pTileIndex;
	}

	// One duration in milliseconds per frame, for the tiles pFirstTileIndex..pLastTileIndex.
	public void animate(long[] pFrameDurations, int pFirstTileIndex, int pLastTileIndex, boolean pLoop) {
		// pLastTileIndex is ignored here, and no check is made; AndEngine throws
		// IllegalArgumentException when the number of durations differs from the tile range.
		mFrameDurations = pFrameDurations;
		mFirstTileIndex = pFirstTileIndex;
		mLoop = pLoop;
		mFrame = 0;
		mFrameSecondsElapsed = 0;
		mCurrentTileIndex = pFirstTileIndex;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		if (mFrameDurations == null) {
			return;
		}
		mFrameSecondsElapsed += pSecondsElapsed;
		while (mFrameDurations != null && mFrameSecondsElapsed >= mFrameDurations[mFrame] / 1000f) {
			mFrameSecondsElapsed -= mFrameDurations[mFrame] / 1000f;
			if (mFrame + 1 < mFrameDurations.length || mLoop) {
				mFrame = (mFrame + 1) % mFrameDurations.length;
				mCurrentTileIndex = mFirstTileIndex + mFrame;
			} else {
				mFrameDurations = null;
			}
		}
	}
}
