/* Stand-in for AndEngine's IEntity (GLES1 API), written from this game's calls: no rendering. */
package org.anddev.andengine.entity;

public interface IEntity {
	public void attachChild(IEntity pEntity);

	public boolean detachChild(IEntity pEntity);

	public void detachChildren();

	public IEntity getChild(int pIndex);

	public void setPosition(float pX, float pY);

	public void setScale(float pScale);

	public void onUpdate(float pSecondsElapsed);

	public float[] convertLocalToSceneCoordinates(float pX, float pY);

	public float[] convertSceneToLocalCoordinates(float pX, float pY);
}
