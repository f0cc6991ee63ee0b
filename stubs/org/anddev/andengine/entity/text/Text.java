/* Stand-in for AndEngine's Text (GLES1 API): keeps its string, sized by its font. */
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends Entity {
	private final String mText;

	public Text(float pX, float pY, Font pFont, String pText, HorizontalAlign pHorizontalAlign) {
		// Alignment is ignored, and the size treats the string as one line, unlike AndEngine.
		super(pX, pY, pFont.getStringWidth(pText), pFont.getLineHeight());
		mText = pText;
	}

	public String getText() {
		return mText;
	}
}
