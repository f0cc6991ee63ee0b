/* Stand-in for AndEngine's IModifier (GLES1 API), written from this game's calls. */
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	public void onUpdate(float pSecondsElapsed, T pItem);

	public boolean isFinished();

	public void reset();
}
