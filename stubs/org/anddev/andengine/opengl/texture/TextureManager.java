/* Stand-in for AndEngine's TextureManager (GLES1 API): there is no GPU to load textures onto. */
package org.anddev.andengine.opengl.texture;

public class TextureManager {
	public void loadTexture(Texture pTexture) {
	}

	public void loadTextures(Texture... pTextures) {
	}
}
