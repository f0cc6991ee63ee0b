/* Stand-in for AndEngine's HorizontalAlign (GLES1 API), written from this game's calls. */
package org.anddev.andengine.util;

public enum HorizontalAlign {
	/**
	 * Only LEFT exists here; AndEngine also has CENTER and RIGHT.
	 */
	LEFT
}
