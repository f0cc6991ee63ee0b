/*
 * Stand-in for AndEngine's TextureRegionFactory (GLES1 API), written from this game's calls:
 * regions take their size from the image, so a missing image fails as it would on a device.
 */
package org.anddev.andengine.opengl.texture.region;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.opengl.texture.Texture;

public class TextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(Texture pTexture, Context pContext, String pAssetPath,
			int pTexturePositionX, int pTexturePositionY) {
		// pTexture and the texture position are ignored here; AndEngine places the image in that
		// texture at that position.
		BitmapFactory.Options size = readAssetSize(pContext, pAssetPath);
		return new TextureRegion(size.outWidth, size.outHeight);
	}

	public static TiledTextureRegion createTiledFromAsset(Texture pTexture, Context pContext, String pAssetPath,
			int pTexturePositionX, int pTexturePositionY, int pTileColumns, int pTileRows) {
		BitmapFactory.Options size = readAssetSize(pContext, pAssetPath);
		return new TiledTextureRegion(size.outWidth, size.outHeight, pTileColumns, pTileRows);
	}

	public static TextureRegion createFromResource(Texture pTexture, Context pContext, int pDrawableResourceID,
			int pTexturePositionX, int pTexturePositionY) {
		BitmapFactory.Options size = readSize(pContext.getResources().openRawResource(pDrawableResourceID));
		return new TextureRegion(size.outWidth, size.outHeight);
	}

	private static BitmapFactory.Options readAssetSize(Context pContext, String pAssetPath) {
		try {
			return readSize(pContext.getAssets().open(sAssetBasePath + pAssetPath));
		} catch (IOException e) {
			throw new IllegalArgumentException("Image asset not found: " + sAssetBasePath + pAssetPath, e);
		}
	}

	private static BitmapFactory.Options readSize(InputStream pInputStream) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(pInputStream, null, options);
		try {
			pInputStream.close();
		} catch (IOException e) {
		}
		return options;
	}
}
