/*
 * Stand-in for AndEngine's Scene (GLES1 API), written from this game's calls: numbered child
 * layers, a background, and touch areas. A touch goes to the areas that contain it, in
 * registration order (last registered first when front to back), with the point in the area's
 * own unscaled coordinates, until one returns true. With binding on, the rest of a gesture goes
 * to the area that took its ACTION_DOWN.
 */
package org.anddev.andengine.entity.scene;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<Entity> mTouchAreas = new ArrayList<Entity>();
	private boolean mTouchAreaBindingEnabled;
	private boolean mOnAreaTouchTraversalFrontToBack;
	private Entity mBoundTouchArea;
	private SpriteBackground mBackground;

	public Scene(int pLayerCount) {
		for (int i = 0; i < pLayerCount; i++) {
			attachChild(new Entity());
		}
	}

	public void setBackground(SpriteBackground pBackground) {
		// The background is only kept here and never drawn, unlike AndEngine, whose Scene draws it
		// behind the layers each frame.
		mBackground = pBackground;
	}

	public void registerTouchArea(Entity pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public void setTouchAreaBindingEnabled(boolean pTouchAreaBindingEnabled) {
		mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
	}

	public void setOnAreaTouchTraversalFrontToBack() {
		mOnAreaTouchTraversalFrontToBack = true;
	}

	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		int action = pSceneTouchEvent.getAction();
		if (mBoundTouchArea != null && action != TouchEvent.ACTION_DOWN) {
			Entity area = mBoundTouchArea;
			if (action == TouchEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mBoundTouchArea = null;
			}
			float[] local = area.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
			return area.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
		}
		ArrayList<Entity> areas = new ArrayList<Entity>(mTouchAreas);
		if (mOnAreaTouchTraversalFrontToBack) {
			Collections.reverse(areas);
		}
		for (Entity area : areas) {
			float[] local = area.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
			if (area.contains(local[0], local[1]) && area.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
				if (mTouchAreaBindingEnabled && action == TouchEvent.ACTION_DOWN) {
					mBoundTouchArea = area;
				}
				return true;
			}
		}
		return false;
	}
}
