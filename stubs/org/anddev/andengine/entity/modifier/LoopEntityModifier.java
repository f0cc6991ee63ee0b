/* Stand-in for AndEngine's LoopEntityModifier (GLES1 API): repeats its modifier for ever. */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class LoopEntityModifier implements IEntityModifier {
	private final IEntityModifier mEntityModifier;

	public LoopEntityModifier(IEntityModifier pEntityModifier) {
		mEntityModifier = pEntityModifier;
	}

	public void onUpdate(float pSecondsElapsed, IEntity pItem) {
		mEntityModifier.onUpdate(pSecondsElapsed, pItem);
		if (mEntityModifier.isFinished()) {
			mEntityModifier.reset();
		}
	}

	public boolean isFinished() {
		return false;
	}

	public void reset() {
		mEntityModifier.reset();
	}
}
