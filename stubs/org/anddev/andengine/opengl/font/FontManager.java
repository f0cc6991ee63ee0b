/* Stand-in for AndEngine's FontManager (GLES1 API): there is no GPU to load fonts onto. */
package org.anddev.andengine.opengl.font;

public class FontManager {
	public void loadFont(Font pFont) {
	}
}
