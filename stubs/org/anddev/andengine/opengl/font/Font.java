/*
 * Stand-in for AndEngine's Font (GLES1 API): draws nothing. A line is as high as the font size;
 * widths are measured with the typeface.
 */
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
	private final Paint mPaint = new Paint();
	private final float mSize;

	public Font(Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor) {
		mSize = pSize;
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
		mPaint.setColor(pColor);
	}

	public int getLineHeight() {
		return (int) Math.ceil(mSize);
	}

	public float getStringWidth(String pText) {
		return mPaint.measureText(pText);
	}
}
