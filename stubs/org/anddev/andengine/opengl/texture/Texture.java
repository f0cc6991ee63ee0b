/* Stand-in for AndEngine's Texture (GLES1 API): nothing is rendered, so it holds nothing. */
package org.anddev.andengine.opengl.texture;

public class Texture {
	public Texture(int pWidth, int pHeight, TextureOptions pTextureOptions) {
	}
}
