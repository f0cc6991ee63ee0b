/* Stand-in for AndEngine's TextureOptions (GLES1 API): nothing is rendered, so it holds nothing. */
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();
}
