/* Stand-in for AndEngine's Camera (GLES1 API): it covers the view, so view and scene coordinates agree. */
package org.anddev.andengine.engine.camera;

public class Camera {
	public Camera(float pX, float pY, float pWidth, float pHeight) {
	}
}
