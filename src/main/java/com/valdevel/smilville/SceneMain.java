/*
 * Builds the main menu scene: it picks button images by locale language, creates five tappable
 * button sprites plus one extra tappable image, and lays them out for the device's default
 * orientation. Each button keeps a pressed flag, so only a DOWN followed by an UP on the same
 * sprite fires its action, and that action is handed to the activity with runOnUiThread. The
 * constructor must run in this order: load regions, build buttons, scale the extra image from the
 * START button, then lay out.
 */
package com.valdevel.smilville;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.util.HorizontalAlign;

public class SceneMain extends Scene {
    /**
     * Sizes both arrays; the index constants below must stay distinct and lie in
     * 0..BUTTON_COUNT-1.
     */
    private final int BUTTON_COUNT = 5;
	private TextureRegion [] mButtonRegion = new TextureRegion [BUTTON_COUNT];
	public Sprite [] mButton = new Sprite [BUTTON_COUNT];
    private TsmActivity mContext;
    private String sStart;
	private String sHighScores;
	private String sContinue;
	private String sExit;
	private String sColors;
	private String sBonus;

    private TextureRegion mGplusRegion;
    private Sprite mGplusSprite;
    
	/**
	 * Slot indexes into mButtonRegion and mButton; every slot must get a sprite, because the
	 * constructor loop touches all BUTTON_COUNT entries and a null slot would throw.
	 */
	final int START = 0;
	final int EXIT = 1;
	final int CONTINUE = 2;
	final int COLORS = 3;
	final int BONUS = 4;
	
	
    public SceneMain(TsmActivity context) {
	    // One child layer is created per TsmActivity.Layers value, so
	    // getChild(Layers.BACKGROUND.ordinal()) below exists.
	    super (TsmActivity.Layers.values().length);
	    mContext = context;
    	// Only the language code is compared, so any Russian locale gets the "_rus" assets and
    	// every other language falls back to "_eng".
    	if (mContext.getResources().getConfiguration().locale.getLanguage().equals("ru")) {
    		sStart = "start_rus.png";
    		sHighScores = "highscores_rus.png";
    		sContinue = "continue_rus.png";
    		sExit = "exit_rus.png";
    		sColors = "colors_rus.png";
    		sBonus = "bonus_rus.png";
    	}
    	else {
    		sStart = "start_eng.png";
    		sHighScores = "highscores_eng.png";
    		sContinue = "continue_eng.png";
			sExit = "exit_eng.png";
			sColors = "colors_eng.png";
    		sBonus = "bonus_eng.png";
    	}
    	
		// Each region is loaded from its own activity texture at offset 0,0; these must be filled
		// before createButtons reads them.
		mButtonRegion [START] = TextureRegionFactory.createFromAsset(mContext.buttonTexture1, mContext, sStart, 0, 0);
		mButtonRegion [EXIT] = TextureRegionFactory.createFromAsset(mContext.buttonTexture2, mContext, sExit, 0, 0);
		mButtonRegion [CONTINUE] = TextureRegionFactory.createFromAsset(mContext.buttonTexture4, mContext, sContinue, 0, 0);
		mButtonRegion [COLORS] = TextureRegionFactory.createFromAsset(mContext.buttonTexture5, mContext, sColors, 0, 0);
		mButtonRegion [BONUS] = TextureRegionFactory.createFromAsset(mContext.buttonTexture6, mContext, sBonus, 0, 0);

		// The background is chosen by default orientation and stretched to the full Width by
		// Height.
		if (mContext.getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
		    this.setBackground(new SpriteBackground(new Sprite(0, 0, mContext.Width, mContext.Height, mContext.mBackgroundRegion1)));
		}
		else {
		    this.setBackground(new SpriteBackground(new Sprite(0, 0, mContext.Width, mContext.Height, mContext.mBackgroundRegion3)));
		}
	    setTouchAreaBindingEnabled(true);
	    createButtons ();
	    // Runs after createButtons, so every slot is set; registering the touch area is what
	    // routes touches to each sprite's onAreaTouched, and 0.8 alpha with standard alpha
	    // blending makes the buttons slightly see-through.
	    for (int i=0; i<BUTTON_COUNT; i++) { 
	    	mButton [i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    	mButton [i].setAlpha(0.8f);
			this.registerTouchArea(mButton [i]); 
			getChild(TsmActivity.Layers.BACKGROUND.ordinal()).attachChild(mButton [i]); 
	    }
	    
	    // This Text is never attached; it is built only to measure the font height, so the image
	    // below sits one text line from the top.
	    Text score = new Text (0, 0, mContext.mFont, "123", HorizontalAlign.LEFT);
		mGplusRegion = TextureRegionFactory.createFromAsset(mContext.gplusTexture, mContext, "gplus.png", 0, 0);
		mGplusSprite = new Sprite (0, score.getHeightScaled(), mGplusRegion) {
			private boolean mDown = false;
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Rejects a repeated DOWN while already pressed and an UP with no prior DOWN, so a
				// drag that starts elsewhere and ends here does nothing; other actions such as
				// MOVE fall through and are consumed.
				if ((pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && mDown) || 
						(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !mDown))
					return false;
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) mDown = true;
				if (pSceneTouchEvent.getAction() != TouchEvent.ACTION_UP) return true;
				mDown = false;
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("https://plus.google.com/u/0/communities/000000000000000000000"));
		        mContext.startActivity(intent);
		     	return true;
			}
		};
		mGplusSprite.setScaleCenter(0, 0);
		// Scales the image to twice the START button's unscaled height; for example a 64 px button
		// and a 32 px image give scale 4, so 128 px drawn, growing right and down from its
		// position because the scale center is 0,0.
		mGplusSprite.setScale(mButton[START].getHeight() / mGplusSprite.getHeight() * 2);
		registerTouchArea(mGplusSprite);
		getChild(TsmActivity.Layers.BACKGROUND.ordinal()).attachChild(mGplusSprite);

	    
		// Must come after all sprites exist, since it reads and sets every button's size and
		// position.
		updateLayout ();
    }

	private void updateLayout ()
	{
	    if (mContext.getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			for (int i=0; i<BUTTON_COUNT; i++) {
				// Portrait: each button is scaled to half the screen width and centred
				// horizontally. Rows step by 1.5*Width/8 around Height/2; with Width 480 and
				// Height 800 the tops are 220, 310, 400, 490 and 580.
				mButton [i].setScale(mContext.Width / mButton[i].getWidth() / 2);
			}
			mButton [CONTINUE].setPosition((mContext.Width-mButton[CONTINUE].getWidth())/2f, mContext.Height/2 - 3f*mContext.Width/8);
			mButton [START].setPosition((mContext.Width-mButton[START].getWidth())/2f, mContext.Height/2 - 1.5f*mContext.Width/8);    	
			mButton [COLORS].setPosition((mContext.Width-mButton[COLORS].getWidth())/2f, mContext.Height/2);
			mButton [BONUS].setPosition((mContext.Width-mButton[BONUS].getWidth())/2f, mContext.Height/2 + 1.5f*mContext.Width/8);
			mButton [EXIT].setPosition((mContext.Width-mButton[EXIT].getWidth())/2f, mContext.Height/2 + 3*mContext.Width/8);
	    }
	    else {
			for (int i=0; i<BUTTON_COUNT; i++) {
				// Landscape: buttons are scaled to half the screen height, and d is one scaled
				// button height plus a 5 px gap; with a scaled height of 60, d is 65 and the rows
				// are at 65, 130, 195, 260 and 325.
				mButton [i].setScale(mContext.Height / mButton[i].getWidth() / 2);
			}
			float d = mButton[CONTINUE].getHeightScaled() + 5;
			mButton [CONTINUE].setPosition((mContext.Width-mButton[CONTINUE].getWidth())/2f, d);
			mButton [START].setPosition((mContext.Width-mButton[START].getWidth())/2f, 2*d);
			mButton [COLORS].setPosition((mContext.Width-mButton[COLORS].getWidth())/2f, 3*d);
			mButton [BONUS].setPosition((mContext.Width-mButton[BONUS].getWidth())/2f, 4*d);
			mButton [EXIT].setPosition((mContext.Width-mButton[EXIT].getWidth())/2f, 5*d);
	    }
		
	}
	
	private void createButtons () {
		mButton [CONTINUE] = new Sprite (0, 0, mButtonRegion [CONTINUE]) {
			private boolean mDown = false;
			// Press and release rescale from this value, which follows the board sprite's width,
			// not from the scale set in updateLayout, so after the first touch the button's size
			// follows the board.
			public final float scale = mContext.mBoardSprite.getWidthScaled() / getWidth() / 2;
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Unlike the other buttons, this one also refuses touches while hidden, so a
				// registered but invisible CONTINUE cannot fire.
				if (!isVisible() || (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && mDown) || 
						(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !mDown))
					return false;
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mDown = true;
					// A 10 percent enlargement shows the press; the UP branch restores the base
					// scale before acting.
					setScale(scale*1.1f);
					break;
				case TouchEvent.ACTION_UP:
					mDown = false;
					setScale(scale);
					// The game action runs on the activity's UI thread rather than on the thread
					// that delivered the touch.
					mContext.runOnUiThread(new Runnable() {				
						@Override	
						public void run() {
							mContext.continueGame();
						}
					});
					break;
				}
				return true;
			}
		};
		// Shown only when the "saved" preference is true; the default of false hides it when
		// nothing was ever stored.
		mButton [CONTINUE].setVisible(mContext.mPreferences.getBoolean("saved", false)); // if saved game exists show CONTINUE button, otherwise hide it

		
		mButton [START] = new Sprite (0, 0, mButtonRegion [START]) {
			private boolean mDown = false;
			public final float scale = mContext.mBoardSprite.getWidthScaled() / getWidth() / 2;
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if ((pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && mDown) || 
						(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !mDown))
					return false;
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mDown = true;
					setScale(scale*1.1f);
					break;
				case TouchEvent.ACTION_UP:
					mDown = false;
					setScale(scale);
					mContext.runOnUiThread(new Runnable() {
						@Override	
						public void run() {
							// Clears the saved flag before starting, so a fresh menu will not
							// offer CONTINUE for the discarded game.
							mContext.mPreferences.edit().putBoolean("saved", false).commit();
							mContext.startNewGame();
						}
					});
					break;
				}
				return true;
			}
		};
		
		mButton [COLORS] = new Sprite (0, 0, mButtonRegion [COLORS]) {
			private boolean mDown = false;
			public final float scale = mContext.mBoardSprite.getWidthScaled() / getWidth() / 2;
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if ((pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && mDown) || 
						(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !mDown))
					return false;
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mDown = true;
					setScale(scale*1.1f);
					break;
				case TouchEvent.ACTION_UP:
					mDown = false;
					setScale(scale);
					mContext.runOnUiThread(new Runnable() {				
						@Override
						public void run() {
							mContext.showColors();
						}
					});
					break;
				}
				return true;
			}
		};		

		mButton [BONUS] = new Sprite (0, 0, mButtonRegion [BONUS]) {
			private boolean mDown = false;
			public final float scale = mContext.mBoardSprite.getWidthScaled() / getWidth() / 2;
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if ((pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && mDown) || 
						(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !mDown))
					return false;
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mDown = true;
					setScale(scale*1.1f);
					break;
				case TouchEvent.ACTION_UP:
					mDown = false;
					setScale(scale);
					mContext.runOnUiThread(new Runnable() {				
						@Override
						public void run() {
					        Intent intent = new Intent(Intent.ACTION_VIEW);
					        // Opens the app's store listing through an ACTION_VIEW intent.
					        intent.setData(Uri.parse("market://details?id=com.valdevel.smilville"));
					        mContext.startActivity(intent);						}
					});
					break;
				}
				return true;
			}
		};
		
		mButton [EXIT] = new Sprite (0, 0, mButtonRegion [EXIT]) {
			private boolean mDown = false;
			public final float scale = mContext.mBoardSprite.getWidthScaled() / getWidth() / 2;
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if ((pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && mDown) || 
						(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && !mDown))
					return false;
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mDown = true;
					setScale(scale*1.1f);
					break;
				case TouchEvent.ACTION_UP:
					mDown = false;
					setScale(scale);
					mContext.runOnUiThread(new Runnable() {				
						@Override
						public void run() {
							// Closing the activity ends the menu and the app's screen.
							mContext.finish();
						}
					});
					break;
				}
				return true;
			}
		};
		
	}
}
