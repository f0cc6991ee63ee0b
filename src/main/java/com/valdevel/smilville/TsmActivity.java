/*
 * Runs an 8×8 ball-matching game on AndEngine, together with a colour-picker screen and a short
 * guided first move. The engine lifecycle (onLoadEngine, onLoadResources, onLoadScene,
 * onLoadComplete) builds the engine, the textures and sounds, the scenes, and then one ball sprite
 * per board cell plus seven palette slots. A move goes from a touch on the board sprite through
 * moveBallOnBoard to putBallToBoard, then to removeNeighboursOf or nextTurn, with each step
 * chained through animation-finished callbacks. Game state lives in a Board instance and in shared
 * preferences under keys such as "score", "highscore", "colorN", "saved" and "stars". The isReady
 * flag blocks touches and keys while any of these animations is still running.
 */
package com.valdevel.smilville;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierMatcher;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Touches are handled on the update thread, as set in onLoadEngine. Button actions that write
 * preferences or switch scenes are posted to the UI thread, and score-text changes are posted back
 * to the update thread, so most state here is read and written from both threads.
 */
public class TsmActivity extends LayoutGameActivity implements
		SensorEventListener {
	/**
	 * Side length of the board; used for cell sizes, button sizes and the Board constructor.
	 */
	public final int N = 8;
	/**
	 * Number of board cells, 64 when N is 8; indices 0..63 address board balls in mBalls and
	 * mStencils.
	 */
	private final int MAX_COUNT = N * N;
	/**
	 * The seven palette-slot balls use indices 64..70, just past the board cells. C1_INDEX also
	 * acts as the "no ball selected" value of mCurrentBall.
	 */
	private final int C1_INDEX = MAX_COUNT;
	private final int C7_INDEX = MAX_COUNT + 7;
	/**
	 * Sized C7_INDEX (71), so it holds the 64 board balls followed by the 7 slot balls; each entry
	 * is the child of the stencil at the same index.
	 */
	private AnimatedSprite[] mBalls = new AnimatedSprite[C7_INDEX];
	/**
	 * Index of the selected board ball, or C1_INDEX when nothing is selected.
	 */
	private int mCurrentBall = C1_INDEX;
	private Board mBoard = new Board(N);
	/**
	 * False while a scale animation is running. Board, colour and back touches and the key handler
	 * all check it, and animation-finished listeners set it true again.
	 */
	private boolean isReady = true;

	private Sprite[] mStencils = new Sprite[C7_INDEX];

	/**
	 * Ordinals are what Board stores per cell: 0 (NONE) means empty, and 1..7 are ball colours
	 * that index mColors.
	 */
	private enum BallType {
		NONE, C1, C2, C3, C4, C5, C6, C7
	}

	/**
	 * Ordinals index mSound; only entries whose load succeeded in onLoadResources are filled.
	 */
	private enum SoundType {
		SELECT, DENIED, DISAPEAR, POP
	};

	/**
	 * Guided first move: select the ball at cell 46, then move it to cell 28; checkTraining
	 * advances through these steps.
	 */
	private enum TrainingStep {
		SELECT_BALL, MOVE_BALL, FINISHED
	}

	public SharedPreferences mPreferences;

	public final Texture buttonTexture1 = new Texture(128, 32,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	public final Texture buttonTexture2 = new Texture(128, 32,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	public final Texture buttonTexture3 = new Texture(128, 32,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	public final Texture buttonTexture4 = new Texture(128, 32,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	public final Texture buttonTexture5 = new Texture(128, 32,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	public final Texture buttonTexture6 = new Texture(128, 32,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	public final Texture gplusTexture = new Texture(256, 256,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);

	private static final int FONT_SIZE = 28;
	private Texture mFontTexture;
	public Font mFont;

	/**
	 * One slot per SoundType, filled by ordinal in onLoadResources.
	 */
	private final Sound[] mSound = new Sound[SoundType.values().length];
	private Music mMusic = null;

	private TextureRegion mBackgroundRegion2;
	public TextureRegion mBackgroundRegion1;
	public TextureRegion mBackgroundRegion3;
	private TextureRegion mBoardRegion;
	private TextureRegion mSlotRegion;
	private TextureRegion mStencilRegion;
	private TiledTextureRegion mMuteSoundRegion;
	private TiledTextureRegion mMuteMusicRegion;
	private TiledTextureRegion mBackRegion;
	private AnimatedSprite mMuteSound;
	private AnimatedSprite mMuteMusic;
	private Sprite mSlot;
	private AnimatedSprite mBack;
	private TextureRegion mHelperRegion;
	private Sprite mHelperSprite;
	private TextureRegion mArmRegion;
	private Sprite mArmSprite;

	Texture mBallTexture;
	Sprite mBoardSprite;
	private Sprite mColorsBoardSprite;

	/**
	 * Each flag is 0 or 1 and doubles as the tile index of its two-frame button sprite. mIsBack is
	 * 1 when undo is unavailable.
	 */
	private int mIsMuteMusic;
	private int mIsMuteSound;
	private int mIsBack;

	private Camera mCamera;
	public int Width;
	public int Height;

	private Scene mSceneBoard;
	private Scene mSceneColors;
	private SceneMain mSceneMain;

	private TrainingStep mTrainingStep = TrainingStep.SELECT_BALL;

	private enum GameScene {
		HOME, BOARD, SCORE, COLORS
	}

	private GameScene mCurrentScene = GameScene.HOME;

	/**
	 * mPrevScore is the score before the latest move, restored by backTurn for one step of undo.
	 */
	private long mScore;
	private long mPrevScore;
	private String sScore;
	private String sHighScore;

	private TextureRegion mStarRegion;
	private TextureRegion mGrayStarRegion;

	private Sprite[] mStar = new Sprite[5];

	/**
	 * On-screen scale that makes one ball image as wide as one board cell; set by createBall.
	 */
	float BallScale;
	/**
	 * Indexed by BallType ordinal. Each entry holds the mSpectre row used for that ball colour;
	 * index 0 (NONE) is never assigned.
	 */
	private int[] mColors = new int[BallType.values().length];
	/**
	 * One RGB triple per board cell, filled by loadColors with a hue sweep; the colour screen
	 * shows cell i in colour mSpectre[i].
	 */
	private float[][] mSpectre = new float[MAX_COUNT][3];
	/**
	 * For each of the seven palette slots, the mSpectre index it holds, or -1 when the slot is
	 * empty.
	 */
	private int[] mSelectSlot = new int[7];

	/**
	 * Reads the display size into Width and Height, picks the score labels from the locale, opens
	 * the preferences, and builds a camera covering the full display. The screen orientation is
	 * fixed to the device's natural orientation.
	 */
	@Override
	public Engine onLoadEngine() {
		Display display = getWindowManager().getDefaultDisplay();
		Width = display.getWidth();
		Height = display.getHeight();

		if (getResources().getConfiguration().locale.getLanguage().equals("ru")) {
			sScore = "ОЧКИ";
			sHighScore = "РЕКОРД";
		} else {
			sScore = "SCORE";
			sHighScore = "HIGHSCORE";
		}

		mPreferences = getSharedPreferences("com.valdevel.smilville", MODE_PRIVATE); // load
																			// file
																			// with
																			// preferences

		mCamera = new Camera(0, 0, Width, Height);

		// restrict to some orientation
		ScreenOrientation orientation = (getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) ? ScreenOrientation.PORTRAIT
				: ScreenOrientation.LANDSCAPE;
		// Music and sound are enabled here; SoundFactory and MusicFactory in onLoadResources
		// depend on these managers.
		EngineOptions engineOptions = new EngineOptions(true, orientation,
				new FillResolutionPolicy(), mCamera).setNeedsMusic(true)
				.setNeedsSound(true);

		// Touch callbacks run on the update thread, so the board handlers can change sprites and
		// modifiers directly.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);

		return new Engine(engineOptions);
	}

	/**
	 * Loads sounds, the font, music and all texture regions from assets, then uploads every
	 * texture in one loadTextures call. mBallTexture is uploaded here but its regions are only cut
	 * later, in createBall.
	 */
	@Override
	public void onLoadResources() {
		SoundFactory.setAssetBasePath("sfx/");

		// If any sound fails to load, the exception is printed and loading of the remaining
		// textures continues.
		try {
			mSound[SoundType.SELECT.ordinal()] = SoundFactory
					.createSoundFromAsset(mEngine.getSoundManager(), this,
							"select.mp3");
			mSound[SoundType.DENIED.ordinal()] = SoundFactory
					.createSoundFromAsset(mEngine.getSoundManager(), this,
							"denied.mp3");
			mSound[SoundType.POP.ordinal()] = SoundFactory.createSoundFromAsset(
					mEngine.getSoundManager(), this, "pop.mp3");
			mSound[SoundType.DISAPEAR.ordinal()] = SoundFactory
					.createSoundFromAsset(mEngine.getSoundManager(), this,
							"disapear.mp3");
		} catch (final Exception e) {
			e.printStackTrace();
		}

		this.mFontTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFont = FontFactory.createFromAsset(this.mFontTexture, this,
				"font/ObelixPro.ttf", FONT_SIZE, true, Color.WHITE);

		this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
		this.mEngine.getFontManager().loadFont(this.mFont);
		TextureRegionFactory.setAssetBasePath("gfx/");
		MusicFactory.setAssetBasePath("music/");

		// try to load default music
		mMusic = null;
		// A missing music asset leaves mMusic null; every play and pause call elsewhere checks for
		// null first.
		try {
			mMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(),
					this, "music.mp3");
			if (mMusic != null) {
				mMusic.setLooping(true);
			}
		} catch (IOException e) {
		}

		Texture mBackgroundTexture1 = new Texture(1024, 2048,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mBackgroundRegion1 = TextureRegionFactory.createFromAsset(
				mBackgroundTexture1, this, "bck4.png", 0, 0);

		Texture mBackgroundTexture2 = new Texture(1024, 2048,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mBackgroundRegion2 = TextureRegionFactory.createFromAsset(
				mBackgroundTexture2, this, "bck2.png", 0, 0);

		Texture mBackgroundTexture3 = new Texture(2048, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mBackgroundRegion3 = TextureRegionFactory.createFromAsset(
				mBackgroundTexture3, this, "bck1.png", 0, 0);

		Texture mBoardTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mBoardRegion = TextureRegionFactory.createFromAsset(mBoardTexture, this,
				"board.png", 0, 0);

		Texture mSlotTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mSlotRegion = TextureRegionFactory.createFromAsset(mSlotTexture, this,
				"slot.png", 0, 0);

		Texture mStencilTexture = new Texture(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mStencilRegion = TextureRegionFactory.createFromAsset(mStencilTexture,
				this, "stencil.png", 0, 0);

		mBallTexture = new Texture(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		Texture mMuteSoundTexture = new Texture(128, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMuteSoundRegion = TextureRegionFactory.createTiledFromAsset(
				mMuteSoundTexture, this, "mute_s.png", 0, 0, 2, 1);

		Texture mMuteMusicTexture = new Texture(128, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMuteMusicRegion = TextureRegionFactory.createTiledFromAsset(
				mMuteMusicTexture, this, "mute_m.png", 0, 0, 2, 1);

		Texture mBackTexture = new Texture(128, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mBackRegion = TextureRegionFactory.createTiledFromAsset(mBackTexture,
				this, "back.png", 0, 0, 2, 1);

		Texture starTexture = new Texture(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mStarRegion = TextureRegionFactory.createFromResource(starTexture, this,
				android.R.drawable.star_on, 0, 0);

		Texture grayStarTexture = new Texture(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mGrayStarRegion = TextureRegionFactory.createFromResource(
				grayStarTexture, this, android.R.drawable.star_off, 0, 0);

		Texture mHelperTexture = new Texture(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mHelperRegion = TextureRegionFactory.createFromAsset(mHelperTexture,
				this, "helper.png", 0, 0);

		Texture mArmTexture = new Texture(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mArmRegion = TextureRegionFactory.createFromAsset(mArmTexture, this,
				"arm.png", 0, 0);

		// Every texture created above, including the button and font textures, must appear in this
		// call or in the font load above to be drawn.
		mEngine.getTextureManager().loadTextures(mBackgroundTexture1,
				mBackgroundTexture2, mBackgroundTexture3, mBoardTexture,
				mBallTexture, mStencilTexture, buttonTexture1, buttonTexture2,
				buttonTexture3, buttonTexture4, buttonTexture5, buttonTexture6,
				mMuteSoundTexture, mMuteMusicTexture, mBackTexture,
				starTexture, grayStarTexture, mSlotTexture, mHelperTexture,
				mArmTexture, gplusTexture);
	}

	/**
	 * Builds the board and colour scenes and their touchable sprites, then lays them out and
	 * returns the main scene. The board sprite's unscaled width and height go to
	 * Board.setScreenSize, because area-touch coordinates arrive in the sprite's local, unscaled
	 * space.
	 */
	@Override
	public Scene onLoadScene() {
		// One child layer per Layers value; layers are looked up later by ordinal.
		mSceneBoard = new Scene(Layers.values().length);
		mSceneColors = new Scene(1);

		// Both post Runnables that read mSceneMain, which is only assigned at the end of this
		// method, so they depend on running after it returns.
		showHighScores();
		showStars();

		if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			// change background
			mSceneBoard.setBackground(new SpriteBackground(new Sprite(0, 0,
					Width, Height, mBackgroundRegion2)));
			mSceneColors.setBackground(new SpriteBackground(new Sprite(0, 0,
					Width, Height, mBackgroundRegion2)));
		} else {
			// change background
			mSceneBoard.setBackground(new SpriteBackground(new Sprite(0, 0,
					Width, Height, mBackgroundRegion3)));
			mSceneColors.setBackground(new SpriteBackground(new Sprite(0, 0,
					Width, Height, mBackgroundRegion3)));
		}

		// Board
		mBoardSprite = new Sprite(0, Height / 8, mBoardRegion) {
			// Pairs presses with releases. A second DOWN without an UP, or an UP without a DOWN,
			// is ignored, so each gesture is handled once.
			private boolean mDown = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if ((pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN && mDown) // touched
																						// once
						|| (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && !mDown)) // touched
																								// twice
				{
					return false;
				}
				// get the current touched cell
				int num = mBoard.convertScreenToCell(pTouchAreaLocalX,
						pTouchAreaLocalY);
				switch (pSceneTouchEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:

					mDown = true;

					// While an animation runs, DOWN is still recorded in mDown but nothing else
					// happens.
					if (isReady) {
						if (!checkTraining(num)) {
							if (mIsMuteSound == 0) // check if sound is not
													// muted
							{
								mSound[SoundType.DENIED.ordinal()].play();
							}
							return false;
						} else // right action
						{

							// A touch on a ball moves the selection to it. The old selection goes
							// back to idle frames 0–1, the new one cycles frames 2–3, and its
							// stencil grows to 1.5× until the finger lifts.
							if (mBoard.getObject(num) != BallType.NONE.ordinal()) // touched
																					// on
																					// a
																					// ball
							{
								if (mCurrentBall != C1_INDEX) {
									mBalls[mCurrentBall].animate(new long[] {
											3000, 3000 }, 0, 1, true);
								}
								mCurrentBall = num;
								mBalls[mCurrentBall].animate(new long[] { 2000,
										100 }, 2, 3, true);
								mStencils[mCurrentBall].setScale(BallScale
										* 1.5f);
							} else {
								// A touch on an empty cell is a move request, accepted only when a
								// ball is selected and Board reports a valid path to it.
								if (mCurrentBall != C1_INDEX) // if there is a
																// selected ball
								{ // check if there is a valid path to this
									// square

									if (!mBoard.isValidPath(mCurrentBall, num)) {
										if (mIsMuteSound == 0) // check if
																// sound is not
																// muted
										{
											mSound[SoundType.DENIED.ordinal()]
													.play();
										}
										return false;
									} else {
										// moveBallOnBoard clears isReady, so further touches are
										// ignored until the move and its follow-up animations
										// finish.
										moveBallOnBoard(mCurrentBall, num);
									}
								}
							}
						}

						return true; // we handled the touch

					}
					break;
				case MotionEvent.ACTION_UP:

					// On release over a ball, the select sound plays if checkTraining still
					// accepts that cell. checkTraining can also change the training step here, as
					// it does on press.
					mDown = false;

					if (mCurrentBall != C1_INDEX) {
						if (mBoard.getObject(num) != BallType.NONE.ordinal()) {
							if (checkTraining(num)) {
								if (mIsMuteSound == 0) {
									mSound[SoundType.SELECT.ordinal()].play();
								}
							}
						}
						// Restores the selected ball's stencil to normal size after the 1.5× press
						// feedback.
						mStencils[mCurrentBall].setScale(BallScale);
					}
					break;
				}
				return false;
			}
		};

		// Colors Board
		mColorsBoardSprite = new Sprite(0, Height / 8, mBoardRegion) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				// On the colour screen, tapping a spectrum cell moves its colour into the first
				// empty palette slot.
				if (isReady
						&& pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					// get the current touched cell
					int num = mBoard.convertScreenToCell(pTouchAreaLocalX,
							pTouchAreaLocalY);
					// MAX_COUNT is Board's answer for a touch outside the squares.
					if (num != MAX_COUNT) // touched on a square
					{ // checks if the touched cell is already selected
						int i;
						// Finds the first empty slot. A colour already held in any slot is refused,
						// and i == 7 means all seven slots are full.
						for (i = 0; i < 7; ++i) if (mSelectSlot[i] == num) return false;
						for (i = 0; i < 7; ++i) {
							if (mSelectSlot[i] == -1) {
								mSelectSlot[i] = num;
								break;
							}
						}

						if (i == 7) {
							if (mIsMuteSound == 0) mSound[SoundType.DENIED.ordinal()].play();
							return false;
						}

						// Example: slots 0–2 are filled and cell 15 is tapped. Then i is 3,
						// mSelectSlot[3] becomes 15, cell 15 shrinks away, and slot ball 67 takes
						// colour mSpectre[15] and grows in.
						isReady = false;

						mStencils[num]
								.registerEntityModifier(new ScaleModifier(0.5f,
										BallScale, 0));

						mBalls[C1_INDEX + i].setColor(mSpectre[num][0],
								mSpectre[num][1], mSpectre[num][2]);
						// Only this slot animation has a listener, so input is re-enabled once the
						// slot ball has finished growing.
						mStencils[C1_INDEX + i]
								.registerEntityModifier(new ScaleModifier(
										0.5f, 0, BallScale,
										new IEntityModifierListener() {
											@Override
											public void onModifierFinished(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
												isReady = true;
												if (mIsMuteSound == 0) mSound[SoundType.POP.ordinal()].play();
											}
										}));

						return true; // we handled the touch
					}
				}
				return false;
			}
		};

		// set board size for cells computation
		mBoard.setScreenSize(mBoardSprite.getWidth(), mBoardSprite.getHeight());
		mSceneBoard.registerTouchArea(mBoardSprite);

		mSceneColors.registerTouchArea(mColorsBoardSprite);

		mBoardSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA); // for translucency
		// The board image is drawn at 20% alpha, with the ball stencils drawn over it on a higher
		// layer.
		mBoardSprite.setAlpha(0.2f);
		mBoardSprite.setScaleCenter(0, 0);

		mSceneBoard.setTouchAreaBindingEnabled(true);
		mSceneBoard.getChild(Layers.BACKGROUND.ordinal()).attachChild(
				mBoardSprite);

		mColorsBoardSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA); // for translucency
		mColorsBoardSprite.setAlpha(0.2f);
		mColorsBoardSprite.setScaleCenter(0, 0);

		mSceneColors.setTouchAreaBindingEnabled(true);
		mSceneColors.attachChild(mColorsBoardSprite);

		// The palette strip reuses Board's cell mapping on its own local coordinates, so touch
		// cells 0..6 are the seven slots.
		mSlot = new Sprite(0, 0, mSlotRegion) {

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (isReady) {
					if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
						// get the current touched cell
						int num = mBoard.convertScreenToCell(pTouchAreaLocalX,
								pTouchAreaLocalY);
						// Tapping a filled slot returns its colour to the spectrum: the slot ball
						// shrinks and the original spectrum cell grows back.
						if (num < 7 && num >= 0 && mSelectSlot[num] != -1) {
							isReady = false;

							mStencils[C1_INDEX + num]
									.registerEntityModifier(new ScaleModifier(
											0.5f, BallScale, 0));

							// mSelectSlot[num] is read here, before it is reset to -1 below, to
							// find which spectrum cell to restore.
							mStencils[mSelectSlot[num]]
									.registerEntityModifier(new ScaleModifier(
											0.5f, 0, BallScale,
											new IEntityModifierListener() {
												@Override
												public void onModifierFinished(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
													isReady = true;
													if (mIsMuteSound == 0) mSound[SoundType.POP.ordinal()].play();
												}
											}));

							mSelectSlot[num] = -1;

							return true; // we handled the touch
						}
					} else {
						// Non-DOWN events are consumed while ready, so they do not fall through to
						// touch areas below.
						return true;
					}
				}
				return false;
			}
		};

		mSceneColors.registerTouchArea(mSlot);
		mSlot.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA); // for translucency
		mSlot.setAlpha(0.2f);
		mSlot.setScaleCenter(0, 0);

		mSceneColors.attachChild(mSlot);

		// Mute Sound
		mMuteSound = new AnimatedSprite(0, 0, mMuteSoundRegion) {
			private boolean mDown = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				// Same press/release pairing as the board sprite.
				if ((pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN && mDown) // touched
																						// once
						|| (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && !mDown)) // touched
																								// twice
				{
					return false;
				}

				switch (pSceneTouchEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:

					mDown = true;
					// Normal button size is one board cell wide: board scaled width ÷ own width ÷
					// N. Pressing enlarges it by 10%.
					setScale(mBoardSprite.getWidthScaled()
							/ getWidth()
							/ N
							* 1.1f);

					break;
				case MotionEvent.ACTION_UP:

					mDown = false;
					setScale(mBoardSprite.getWidthScaled() / getWidth() / N);

					// The toggle and its commit to preferences run on the UI thread. The new flag
					// value (0 or 1) is also the frame shown.
					runOnUiThread(new Runnable() {
						public void run() {
							mIsMuteSound = (mIsMuteSound == 0) ? 1 : 0;

							mPreferences.edit()
									.putInt("mute_sound", mIsMuteSound)
									.commit();

							setCurrentTileIndex(mIsMuteSound);
						}
					});
					break;
				}

				return true; // we handled the touch
			}
		};
		// Restores the saved mute state and shows the matching frame.
		mIsMuteSound = mPreferences.getInt("mute_sound", 0);
		mMuteSound.setScaleCenter(0, 0);
		mMuteSound.setCurrentTileIndex(mIsMuteSound);

		// Mute Music
		mMuteMusic = new AnimatedSprite(0, 0, mMuteMusicRegion) {
			private boolean mDown = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if ((pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN && mDown) // touched
																						// once
						|| (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && !mDown)) // touched
																								// twice
				{
					return false;
				}

				switch (pSceneTouchEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:

					mDown = true;
					setScale(mBoardSprite.getWidthScaled()
							/ getWidth()
							/ N
							* 1.1f);

					break;
				case MotionEvent.ACTION_UP:

					mDown = false;
					setScale(mBoardSprite.getWidthScaled() / getWidth() / N);

					runOnUiThread(new Runnable() {
						public void run() {
							mIsMuteMusic = (mIsMuteMusic == 0) ? 1 : 0;

							mPreferences.edit()
									.putInt("mute_music", mIsMuteMusic)
									.commit();

							if (mIsMuteMusic == 1) {
								if (mMusic != null) {
									mMusic.pause();
								}
							} else {
								if (mMusic != null) {
									mMusic.play();
								}
							}

							setCurrentTileIndex(mIsMuteMusic);

						}
					});
					break;
				}

				return true; // we handled the touch
			}
		};
		mIsMuteMusic = mPreferences.getInt("mute_music", 0);
		mMuteMusic.setScaleCenter(0, 0);
		mMuteMusic.setCurrentTileIndex(mIsMuteMusic);

		// Back
		mBack = new AnimatedSprite(0, 0, mBackRegion) {
			private boolean mDown = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				// The back button is inert when no undo is available (mIsBack 1) or an animation
				// is running.
				if (mIsBack == 1 || !isReady) return false;

				if ((pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN && mDown) // touched
																						// once
						|| (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && !mDown)) // touched
																								// twice
				{
					return false;
				}

				switch (pSceneTouchEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:

					mDown = true;
					setScale(mBoardSprite.getWidthScaled()
							/ getWidth()
							/ N
							* 1.1f);

					break;
				case MotionEvent.ACTION_UP:

					mDown = false;
					setScale(mBoardSprite.getWidthScaled() / getWidth() / N);

					// Sets mIsBack to 1 before undoing, so only one step can be undone until the
					// next move sets it to 0 again.
					runOnUiThread(new Runnable() {
						public void run() {
							mIsBack = 1;
							setCurrentTileIndex(mIsBack);
							backTurn();
						}
					});
					break;
				}

				return true; // we handled the touch
			}
		};
		// Undo starts unavailable; startNewGame and continueGame set it again from their own
		// state.
		mIsBack = 1;
		mBack.setScaleCenter(0, 0);
		mBack.setCurrentTileIndex(mIsBack);

		mSceneBoard.registerTouchArea(mMuteSound);
		mSceneBoard.registerTouchArea(mMuteMusic);
		mSceneBoard.registerTouchArea(mBack);
		mSceneBoard.getChild(Layers.BACKGROUND.ordinal()).attachChild(mMuteSound);
		mSceneBoard.getChild(Layers.BACKGROUND.ordinal()).attachChild(mMuteMusic);
		mSceneBoard.getChild(Layers.BACKGROUND.ordinal()).attachChild(mBack);

		// The mute, music and back buttons are attached to the background layer together with the
		// board sprite. This traversal order decides which registered area receives a touch first
		// where they overlap.
		mSceneBoard.setOnAreaTouchTraversalFrontToBack();
		mSceneBoard.setTouchAreaBindingEnabled(true);

		// The helper and arm sprites start hidden; prepareTraining shows them and checkTraining
		// hides them again.
		mHelperSprite = new Sprite(0, 0, mHelperRegion);
		mHelperSprite.setVisible(false);
		mArmSprite = new Sprite(mHelperSprite.getX(), mHelperSprite.getY(),
				mArmRegion);
		mArmSprite.setVisible(false);
		mSceneBoard.getChild(Layers.FOREGROUND.ordinal()).attachChild(mArmSprite);
		mSceneBoard.getChild(Layers.FOREGROUND.ordinal()).attachChild(mHelperSprite);

		// Layout must run after all the sprites above exist, because it positions them relative to
		// mBoardSprite.
		updateLayout();

		// The main scene is created last and returned as the first scene shown.
		mSceneMain = new SceneMain(this);
		return mSceneMain;
	}

	/**
	 * Positions the boards, buttons, palette strip and helper for the natural orientation. In
	 * portrait the board spans the full width; in landscape it spans the full height against the
	 * right edge.
	 */
	private void updateLayout() {
		if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			mBoardSprite.setScale(Width / mBoardSprite.getWidth());
			mColorsBoardSprite.setScale(Width / mBoardSprite.getWidth());

			// change place of Mute button
			mMuteMusic.setScale(Width / mMuteMusic.getWidth() / N);
			// Buttons are one cell wide and packed from the right. With Width 480, each is 60 px
			// wide: music at x 420, sound at 360, back at 300.
			mMuteMusic.setPosition(Width - mMuteMusic.getWidthScaled(), 0);
			mMuteSound.setScale(Width / mMuteSound.getWidth() / N);
			mMuteSound.setPosition(Width - mMuteSound.getWidthScaled() * 2, 0);

			// change place of Back button
			mBack.setScale(Width / mBack.getWidth() / N);
			mBack.setPosition(Width - mBack.getWidthScaled() * 3, 0);

			mSlot.setScale(Width / mBoardSprite.getWidth());
			// The palette strip sits below the board, half a cell from the left, with a gap equal
			// to the slot image height.
			mSlot.setPosition(Width / N / 2, mBoardSprite.getY()
					+ mBoardSprite.getHeightScaled() + mSlotRegion.getHeight());

			// set Helper position
			mHelperSprite.setPosition(0, mBoardSprite.getY()
					+ mBoardSprite.getHeightScaled());
		}
		// landscape
		else {
			// change place of Board
			mBoardSprite.setScale(Height / mBoardSprite.getWidth());
			mBoardSprite.setPosition(Width - mBoardSprite.getWidthScaled(), 0);

			mColorsBoardSprite.setScale(Height / mBoardSprite.getWidth());
			mColorsBoardSprite.setPosition(Width - mBoardSprite.getWidthScaled(),
					0);

			// This Text is used only to measure one line of the font, so the landscape buttons sit
			// below the score line.
			Text tempText = new Text(0, 0, mFont, "TEXT", HorizontalAlign.LEFT);
			// change place of Back button
			mBack.setScale(Height / mBack.getWidth() / N);
			mBack.setPosition(0, tempText.getHeightScaled());
			// change place of Mute buttons
			mMuteSound.setScale(Height / mMuteSound.getWidth() / N);
			mMuteSound.setPosition(mMuteSound.getWidthScaled(),
					tempText.getHeightScaled());
			mMuteMusic.setScale(Height / mMuteMusic.getWidth() / N);
			mMuteMusic.setPosition(mMuteMusic.getWidthScaled() * 2,
					tempText.getHeightScaled());

			mSlot.setScale(Height / mBoardSprite.getWidth());
			mSlot.setPosition(0, 0);

			mHelperSprite.setPosition(0, tempText.getHeightScaled() * 3);
		}
	}

	/**
	 * Draws five rating stars at the top right, filling as many as the stored "stars" count.
	 * Tapping one stores a new count and opens the app's store page.
	 */
	private void showStars() {
		final int count = mPreferences.getInt("stars", 0);
		for (int i = 0; i < 5; ++i) {
			final int idx = i;
			// Star idx is drawn at x = Width − (idx+1)·starWidth, so idx 0 is rightmost. Filled
			// stars are those with idx ≥ 5 − count; for example, count 3 fills idx 2, 3 and 4, the
			// three leftmost.
			final TextureRegion starRegion = ((i >= 5 - count) ? mStarRegion
					: mGrayStarRegion);
			// Sprites are replaced on the update thread. Each star's previous sprite is detached
			// before the new one is created.
			runOnUpdateThread(new Runnable() {
				public void run() {
					mSceneMain.getChild(Layers.FOREGROUND.ordinal())
							.detachChild(mStar[idx]);
					mStar[idx] = new Sprite(Width - (idx + 1)
							* starRegion.getWidth(), 0, starRegion) {
						@Override
						public boolean onAreaTouched(
								final TouchEvent pSceneTouchEvent,
								final float pTouchAreaLocalX,
								final float pTouchAreaLocalY) {
							if (pSceneTouchEvent.getAction() != TouchEvent.ACTION_DOWN) return true;
							runOnUiThread(new Runnable() {
								public void run() {
									// Tapping the k-th star from the left (idx 5 − k) stores k, so
									// after the redraw the k leftmost stars are filled.
									mPreferences.edit().putInt("stars", 5 - idx)
											.commit();
									showStars();
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri
											.parse("market://details?id=com.valdevel.smilville"));
									startActivity(intent);
								}
							});

							// we handled the touch
							return true;
						}
					};

					mSceneMain.registerTouchArea(mStar[idx]);
					mSceneMain.getChild(Layers.FOREGROUND.ordinal()).attachChild(
							mStar[idx]);
				};
			});
		}
	}

	/**
	 * Shows the colour screen: each of the 64 board balls takes its spectrum colour, and the seven
	 * slots take the currently assigned colours.
	 */
	public void showColors() {
		// load stored spectre
		loadColors();

		int i;
		for (i = 0; i < MAX_COUNT; ++i) {
			mBalls[i].setColor(mSpectre[i][0], mSpectre[i][1], mSpectre[i][2]);
			mBalls[i].animate(new long[] { 3000, 3000 }, 0, 1, true);

			boolean isVisible = true;
			// A spectrum cell already assigned to a colour C1..C7 is hidden (scale 0), so each
			// colour appears either in the spectrum or in a slot.
			for (int j = 1; j < mColors.length; ++j) {
				if (mColors[j] == i) {
					isVisible = false;
				}
			}

			mStencils[i].setVisible(true);
			mStencils[i].setScale((isVisible) ? BallScale : 0);
		}

		// Slots start full: slot k shows colour mColors[k+1], and mSelectSlot records that cell
		// index.
		for (i = C1_INDEX; i < C7_INDEX; ++i) {
			mStencils[i].setScale(BallScale);
			mStencils[i].setVisible(true);
			int color = mColors[i - C1_INDEX + 1];
			mBalls[i].setColor(mSpectre[color][0], mSpectre[color][1],
					mSpectre[color][2]);

			mSelectSlot[i - C1_INDEX] = color;
		}
		isReady = true;

		mCurrentScene = GameScene.COLORS;
		mEngine.setScene(mSceneColors);
	}

	/**
	 * Undoes the last move: restores mPrevScore, clears the selection and redraws the score, then
	 * asks Board to roll back to its last snapshot.
	 */
	private void backTurn() {
		mScore = mPrevScore;
		mCurrentBall = C1_INDEX;
		runOnUpdateThread(new Runnable() {
			public void run() {
				Text score = new Text(0, 0, mFont, sScore + ": "
						+ String.valueOf(mScore), HorizontalAlign.LEFT);
				mSceneBoard.getChild(Layers.TEXT.ordinal()).detachChildren();
				mSceneBoard.getChild(Layers.TEXT.ordinal()).attachChild(score);
			}
		});

		// The snapshot is the one taken by mBoard.remember() in moveBallOnBoard.
		mBoard.undo();

		// Every cell is redrawn from the restored board without animation; empty cells are hidden
		// and shrunk to zero.
		for (int i = 0; i < MAX_COUNT; ++i) {
			int type = mBoard.getObject(i);
			if (type != BallType.NONE.ordinal()) {
				putBallToBoard(i, BallType.values()[type], true, false);
			} else {
				mStencils[i].setVisible(false);
				mStencils[i].setScale(0);
			}
		}
	}

	/**
	 * Runs after the scenes exist. Creates a ball for each board cell at that cell's scene
	 * position, then one for each palette slot positioned on mSlot.
	 */
	@Override
	public void onLoadComplete() {
		for (int i = 0; i < MAX_COUNT; ++i) {
			// cell position on the board
			float[] point = mBoard.convertCellToScreen(i);
			// convertCellToScreen returns the cell's corner in the board sprite's local space.
			// Converting through the sprite applies its scale and position.
			point = mBoardSprite.convertLocalToSceneCoordinates(point[0],
					point[1]);

			// create ball
			createBall(i, point[0], point[1]);
			mSceneBoard.getChild(Layers.BOARD.ordinal()).attachChild(mStencils[i]);

			// The same stencil sprites are attached to both the board and colour scenes. This is
			// why showColors, loadBoard and startNewGame each reset their colour, scale and
			// visibility.
			mSceneColors.attachChild(mStencils[i]);
		}

		for (int i = C1_INDEX; i < C7_INDEX; ++i) {
			// cell position on the slot
			float[] point = mBoard.convertCellToScreen(i - C1_INDEX);
			// Slot k uses the position of board cell k, mapped through mSlot, so the slots line up
			// with the strip's local cell grid.
			point = mSlot.convertLocalToSceneCoordinates(point[0], point[1]);

			// create ball
			createBall(i, point[0], point[1]);

			mSceneColors.attachChild(mStencils[i]);
		}
	}

	/**
	 * Pauses the music and stops orientation updates while the activity is in the background.
	 */
	@Override
	protected void onPause() {
		if (mMusic != null && mMusic.isPlaying()) {
			mMusic.pause();
		}
		((SensorManager) getSystemService(SENSOR_SERVICE))
				.unregisterListener(this);
		super.onPause();
	}

	/**
	 * Sensor updates drive the ball tilt in onSensorChanged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
		// Music resumes only on the game board and only when not muted.
		if (mCurrentScene == GameScene.BOARD && mIsMuteMusic == 0
				&& mMusic != null) {
			mMusic.play();
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.xmllayoutRenderSurfaceView;
	}

	/**
	 * Child-layer indexes of mSceneBoard and mSceneMain, accessed by ordinal. The order sets the
	 * drawing order from back to front.
	 */
	protected static enum Layers {
		BACKGROUND, BOARD, BALL, FOREGROUND, TEXT
	}

	/**
	 * Gates board touches during training and returns whether a touch on cell num is allowed. Once
	 * training is finished, every cell is allowed.
	 */
	private boolean checkTraining(int num) {
		if (mTrainingStep == TrainingStep.FINISHED) return true;

		boolean result = false;
		switch (mTrainingStep) {
		case SELECT_BALL:
			// Only cell 46 can be selected. Accepting it plays the select sound and moves the arm
			// pointer to cell 28.
			if (num == 46) {
				if (mIsMuteSound == 0) // check if sound is not muted
				{
					mSound[SoundType.SELECT.ordinal()].play();
				}

				float[] point = mBoard.convertCellToScreen(28);
				point = mBoardSprite.convertLocalToSceneCoordinates(point[0],
						point[1]);

				// offset is one cell in scene pixels. The arm sits one cell left of and below the
				// target cell's corner and loops half a cell toward it.
				float offset = mBoardSprite.getWidthScaled() / N;
				mArmSprite.setPosition(point[0] - offset, point[1] + offset);

				mArmSprite
						.unregisterEntityModifiers(new IEntityModifierMatcher() {
							public boolean matches(IModifier<IEntity> pObject) {
								return true;
							}
						});
				// Earlier arm loops are removed first, so only one animation runs.
				mArmSprite.registerEntityModifier(new LoopEntityModifier(
						new MoveModifier(0.5f, mArmSprite.getX(), mArmSprite
								.getX()
								+ (offset / 2), mArmSprite.getY(), mArmSprite
								.getY()
								- (offset / 2))));

				mTrainingStep = TrainingStep.MOVE_BALL;

				result = true;
			}
			break;
		default:
			// The default branch covers MOVE_BALL: only a touch on empty cell 28 is accepted. It
			// hides the arm and shrinks the helper over two seconds.
			if (num == 28) {
				mArmSprite.setVisible(false);
				mHelperSprite.registerEntityModifier(new ScaleModifier(2, 1, 0));

				mTrainingStep = TrainingStep.FINISHED;

				result = true;
			}
			break;
		}

		return result;
	}

	/**
	 * Restores Board from preferences and draws each occupied cell at full size without animation,
	 * so no matching or new-ball logic runs.
	 */
	private void loadBoard() {
		mBoard.load(mPreferences);

		for (int i = 0; i < MAX_COUNT; ++i) {
			int type = mBoard.getObject(i);
			if (type != BallType.NONE.ordinal()) {
				putBallToBoard(i, BallType.values()[type], true, false);
			} else {
				mStencils[i].setVisible(false);
				mStencils[i].setScale(0);
			}
		}
	}

	// continue the game loading from stored matrix
	public void continueGame() {
		// A resumed game never shows training, whatever the stored high score.
		mTrainingStep = TrainingStep.FINISHED;

		mArmSprite.setVisible(false);
		mHelperSprite.setVisible(false);

		// Colours must be loaded before loadBoard, because putBallToBoard reads mColors and
		// mSpectre.
		loadColors();

		if (mIsMuteMusic == 0 && mMusic != null) mMusic.play();

		isReady = true;
		mCurrentBall = C1_INDEX;

		// Restores the undo availability and scores that saveGame stored under the same keys.
		mIsBack = mPreferences.getInt("back", 1);
		mBack.setCurrentTileIndex(mIsBack);

		mScore = mPreferences.getLong("score", 0);
		mPrevScore = mPreferences.getLong("prevscore", 0);

		loadBoard();

		runOnUpdateThread(new Runnable() {
			public void run() {
				Text score = new Text(0, 0, mFont, sScore + ": "
						+ String.valueOf(mScore), HorizontalAlign.LEFT);
				mSceneBoard.getChild(Layers.TEXT.ordinal()).detachChildren();
				mSceneBoard.getChild(Layers.TEXT.ordinal()).attachChild(score);
			}
		});

		mCurrentScene = GameScene.BOARD;
		mEngine.setScene(mSceneBoard);
	}

	// clear board and start a new game (with training for new players)
	public void startNewGame() {
		// check whether we want to train
		if (mPreferences.getLong("highscore", 0) > 4) // more than 4 scores
		{
			// Training is skipped once the stored high score exceeds 4; otherwise the guided move
			// runs.
			mTrainingStep = TrainingStep.FINISHED;

			mArmSprite.setVisible(false);
			mHelperSprite.setVisible(false);
		} else {
			mTrainingStep = TrainingStep.SELECT_BALL;
		}

		if (mIsMuteMusic == 0 && mMusic != null) mMusic.play();

		isReady = true;
		mCurrentBall = C1_INDEX;

		// Colours are loaded before any ball is placed, so nextTurn and prepareTraining draw with
		// the saved palette.
		loadColors();

		mIsBack = 1;
		mBack.setCurrentTileIndex(mIsBack);

		mScore = 0;
		mPrevScore = 0;

		// clear data
		clearBoard();

		runOnUpdateThread(new Runnable() {
			public void run() {
				Text score = new Text(0, 0, mFont, sScore + ": 0",
						HorizontalAlign.LEFT);
				mSceneBoard.getChild(Layers.TEXT.ordinal()).detachChildren();
				mSceneBoard.getChild(Layers.TEXT.ordinal()).attachChild(score);
			}
		});

		// Without training, four random balls start the game; with training, prepareTraining
		// places the fixed layout instead.
		if (mTrainingStep == TrainingStep.FINISHED) { // no training
			nextTurn(4);
		} else {
			prepareTraining();
		}

		mCurrentScene = GameScene.BOARD;

		mEngine.setScene(mSceneBoard);
	}

	/**
	 * Places four C1 balls at cells 26, 27, 29 and 46 and points the arm at cell 46. Moving that
	 * ball into cell 28, the one index between 27 and 29, is the move checkTraining expects.
	 */
	private void prepareTraining() {
		putBallToBoard(26, BallType.C1, true, true);
		putBallToBoard(27, BallType.C1, true, true);
		putBallToBoard(29, BallType.C1, true, true);
		putBallToBoard(46, BallType.C1, true, true);

		// Board is filled after the animations are started. Their completion callbacks read Board
		// later on the update thread, when these cells are already set.
		mBoard.addObject(26, BallType.C1.ordinal());
		mBoard.addObject(27, BallType.C1.ordinal());
		mBoard.addObject(29, BallType.C1.ordinal());
		mBoard.addObject(46, BallType.C1.ordinal());

		mArmSprite.setVisible(true);

		mHelperSprite.setVisible(true);
		mHelperSprite.setScale(1);

		float[] point = mBoard.convertCellToScreen(46);
		point = mBoardSprite.convertLocalToSceneCoordinates(point[0], point[1]);

		float offset = mBoardSprite.getWidthScaled() / N;
		// Same arm placement as in checkTraining: one cell left of and below cell 46, looping half
		// a cell toward it.
		mArmSprite.setPosition(point[0] - offset, point[1] + offset);
		mArmSprite.setScale(1);

		mArmSprite.unregisterEntityModifiers(new IEntityModifierMatcher() {
			public boolean matches(IModifier<IEntity> pObject) {
				return true;
			}
		});
		mArmSprite.registerEntityModifier(new LoopEntityModifier(
				new MoveModifier(0.5f, mArmSprite.getX(), mArmSprite.getX()
						+ (offset / 2), mArmSprite.getY(), mArmSprite.getY()
						- (offset / 2))));

		// putBallToBoard with animation clears isReady, so input is re-enabled here right away for
		// the training touch.
		isReady = true;
	}

	/**
	 * pX and pY are the top-left corner of the cell in scene coordinates. The stencil is centred
	 * on the cell, and the ball is its child so both scale together.
	 */
	private void createBall(int num, float pX, float pY) {
		// A tiled region of 2×2 frames is cut from the shared ball texture for each ball. Frames
		// 0–1 are used when idle and 2–3 when selected.
		TiledTextureRegion region = TextureRegionFactory
				.createTiledFromAsset(mBallTexture, this, "ball.png", 0, 0, 2, 2);

		// Centre of the cell in scene coordinates: the corner plus half of one cell width.
		float finalX = pX + mBoardSprite.getWidthScaled() / N / 2;
		float finalY = pY + mBoardSprite.getWidthScaled() / N / 2;
		// The ball sits at the stencil's origin as its child, so the stencil's position, scale,
		// rotation and visibility apply to both.
		final AnimatedSprite circle = new AnimatedSprite(0, 0, region);
		circle.setVisible(true);
		circle.animate(new long[] { 3000, 3000 }, 0, 1, true);
		// scale

		BallScale = mBoardSprite.getWidthScaled() / N / circle.getWidth();

		// The stencil is centred on the cell by offsetting half its own unscaled size.
		final Sprite stencil = new Sprite(0, 0, mStencilRegion);
		stencil.setPosition(finalX - stencil.getWidth() / 2, finalY
				- stencil.getHeight() / 2);
		// Balls start hidden; placing or loading a ball makes its stencil visible.
		stencil.setVisible(false);
		stencil.setScale(BallScale);

		stencil.attachChild(circle);

		mBalls[num] = circle;
		mStencils[num] = stencil;
	}

	/**
	 * Scores and clears the group around num. The list from getNeighbours contains num itself: the
	 * first time it appears it is removed but not counted, and any later copy is skipped. For
	 * example, three neighbours give count 3, the final ++count adds the moved ball, and the score
	 * rises by 4.
	 */
	private int removeNeighboursOf(int num) {
		// Board supplies the group of cells to clear around num; when nothing matches, count stays
		// 0 and nothing is scored.
		ArrayList<Integer> pointArray = mBoard.getNeighbours(num);
		int count = 0;

		boolean isStart = false;
		for (int i = 0; i < pointArray.size(); ++i) {
			int idx = pointArray.get(i);

			// After num's first appearance has been removed, any further copy of num is skipped so
			// it is not animated twice.
			if (isStart && idx == num) continue; // don't remove inverted point
			// another point
			mBoard.removeObject(idx);

			// Each removed ball shrinks away. Every finishing animation re-enables input and
			// checks whether the board is now completely empty.
			mStencils[idx]
					.registerEntityModifier(new ScaleModifier(0.5f, BallScale,
							0, new IEntityModifierListener() {
								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									isReady = true;
									// check if now no side points for circles
									// and append new circles
									if (mBoard.getFreeCells().size() == MAX_COUNT) {
										// Clearing the whole board spawns four new balls, so the
										// game never sits on an empty board.
										nextTurn(4);
									}
								}
							}));
			if (idx != num) // don't count inverted point
			{
				++count;
			} else {
				// set flag to prevent from removing reverted point
				isStart = true;
			}
		}

		// Scoring happens only when a group was removed; the extra point counts the ball at num
		// itself.
		if (count > 0) {
			if (mIsMuteSound == 0) {
				mSound[SoundType.DISAPEAR.ordinal()].play();
			}
			// The pre-move score is saved again here so undo returns to it.
			mPrevScore = mScore;
			++count;
			mScore += count;

			// The high score is raised immediately, so startNewGame's training check and the home
			// screen see it even without a save.
			if (mPreferences.getLong("highscore", 0) < mScore) {
				mPreferences.edit().putLong("highscore", mScore).commit();
			}

			// The score text is rebuilt on the update thread and pulses from 1.5× back to 1×.
			runOnUpdateThread(new Runnable() {
				public void run() {
					Text score = new Text(0, 0, mFont, sScore + ": "
							+ String.valueOf(mScore), HorizontalAlign.LEFT);
					mSceneBoard.getChild(Layers.TEXT.ordinal()).detachChildren();
					mSceneBoard.getChild(Layers.TEXT.ordinal()).attachChild(score);

					score.registerEntityModifier(new ScaleModifier(0.3f, 1.5f, 1));
				}
			});
		}
		return count;
	}

	/**
	 * Places max random balls on random free cells and returns true when it did. It needs strictly
	 * more free cells than max: with 4 balls to place and exactly 4 free cells, nothing is placed
	 * and false is returned.
	 */
	private boolean nextTurn(int max) {
		boolean isNewBallsAdded = false;
		// Seeded from the clock on each call.
		Random rand = new Random(System.currentTimeMillis());

		ArrayList<Integer> randPointArray = mBoard.getFreeCells();

		if (randPointArray.size() > max) // place circle if there is a place
											// for it
		{
			int ballType, cell, pos;
			for (int i = 0; i < max; i++) {
				// nextInt(7) + 1 gives a colour from C1 to C7, never NONE.
				ballType = rand.nextInt(BallType.values().length - 1) + 1;
				pos = rand.nextInt(randPointArray.size()); // random cell
																// from free
																// ones
				cell = randPointArray.get(pos);
				// Removing the chosen cell from the free list prevents two new balls in one cell.
				randPointArray.remove(pos);

				mBoard.addObject(cell, ballType); // put circle on the board
				putBallToBoard(cell, BallType.values()[ballType], true, true);
			}

			isNewBallsAdded = true;
		}

		return isNewBallsAdded;
	}

	/**
	 * Fills mSpectre with a hue cycle of 66 steps over the 64 cells, in six bands of 11, then
	 * reads the colour assignments with defaults 0, 6, 11, 22, 33, 44 and 55.
	 */
	private void loadColors() {
		for (int i = 0; i < MAX_COUNT; ++i) {
			float R, G, B;

			// Example: cell 5 is in the first band, giving R 1, G 5/11 ≈ 0.45, B 0. Cell 60 is in
			// the last band, giving B (66−60)/11 ≈ 0.55.
			if (i < 11) {
				R = 1;
				G = i / (float) 11;
				B = 0;
			} else if (i < 22) {
				R = (22 - i) / (float) 11;
				G = 1;
				B = 0;
			} else if (i < 33) {
				R = 0;
				G = 1;
				B = (i - 22) / (float) 11;
			} else if (i < 44) {
				R = 0;
				G = (44 - i) / (float) 11;
				B = 1;
			} else if (i < 55) {
				R = (i - 44) / (float) 11;
				G = 0;
				B = 1;
			} else {
				R = 1;
				G = 0;
				B = (66 - i) / (float) 11;
			}

			mSpectre[i][0] = R;
			mSpectre[i][1] = G;
			mSpectre[i][2] = B;
		}

		// load colors
		mColors[BallType.C1.ordinal()] = mPreferences.getInt("color1", 0);
		mColors[BallType.C2.ordinal()] = mPreferences.getInt("color2", 6);
		mColors[BallType.C3.ordinal()] = mPreferences.getInt("color3", 11);
		mColors[BallType.C4.ordinal()] = mPreferences.getInt("color4", 22);
		mColors[BallType.C5.ordinal()] = mPreferences.getInt("color5", 33);
		mColors[BallType.C6.ordinal()] = mPreferences.getInt("color6", 44);
		mColors[BallType.C7.ordinal()] = mPreferences.getInt("color7", 55);
	}

	/**
	 * Colours the ball at num for the given type and shows it. isRandom marks spawned balls; false
	 * marks a moved ball. animation chooses between an instant show and a grow-in followed by
	 * match and turn handling.
	 */
	private void putBallToBoard(final int num, BallType type,
			final boolean isRandom, final boolean animation) {
		final int color = mColors[type.ordinal()];
		mBalls[num].setColor(mSpectre[color][0], mSpectre[color][1],
				mSpectre[color][2]);

		// Instant placement is used for loading and undo; it never triggers matching or new balls.
		if (!animation) {
			mBalls[num].animate(new long[] { 3000, 3000 }, 0, 1, true);
			mStencils[num].setScale(BallScale);
			mStencils[num].setVisible(true);
		} else {
			// Input stays blocked until the follow-up work re-enables it, either here for spawned
			// balls or through removeNeighboursOf or the spawned balls for a moved one.
			isReady = false;
			mBalls[num].animate(new long[] { 3000, 3000 }, 0, 1, true);
			mStencils[num].setVisible(true);
			mStencils[num]
					.registerEntityModifier(new ScaleModifier(0.5f, 0,
							BallScale, new IEntityModifierListener() {
								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									// Match checks run on the update thread after the ball has
									// fully grown in.
									runOnUpdateThread(new Runnable() {
										public void run() {
											// The cell may have been emptied by another ball's
											// match before this callback runs; in that case
											// nothing more happens.
											if (mBoard.getObject(num) != BallType.NONE
													.ordinal()) // not
																// empty
																// square
											{
												// check if something was
												// removed
												if (removeNeighboursOf(num) == 0) {
													// play sound if it's not
													// mute
													if (!isRandom
															&& mIsMuteSound == 0) {
														// Only a moved ball that matched nothing plays the
														// pop sound and triggers four new balls; spawned
														// balls only check for matches.
														mSound[SoundType.POP
																.ordinal()]
																.play();
													}

													// next turn
													if (!isRandom
															&& !nextTurn(4)) // next
																				// turn
													{ // game is finished
														// On game over the stored game is marked as not
														// saved and the CONTINUE button is hidden before
														// the board is cleared.
														mPreferences.edit()
																.putBoolean(
																		"saved",
																		false)
																.commit();
														// Game over happens when no room is left for four
														// new balls. The CONTINUE button is then hidden and
														// the player returns home.
														mSceneMain.mButton[mSceneMain.CONTINUE]
																.setVisible(false);
														clearBoard(); // clear
																		// board
														showHomeScreen();
													}
												}

												// allow another ball
												// placement
												if (isRandom) isReady = true;
											}
										}
									});
								}
							}));
		}
	}

	/**
	 * Empties Board and hides every board ball. Pending scale animations are cancelled first, so
	 * their listeners cannot fire on the cleared board.
	 */
	private void clearBoard() {
		mBoard.clear();

		for (int i = 0; i < MAX_COUNT; ++i) {
			mStencils[i]
					.unregisterEntityModifiers(new IEntityModifierMatcher() {
						public boolean matches(IModifier<IEntity> pObject) {
							return true;
						}
					});
			mStencils[i].setVisible(false);
			mStencils[i].setScale(0);
		}
	}

	/**
	 * Moves the selected ball: it shrinks out of fromNum, then Board is updated and the ball grows
	 * in at toNum, where match checks follow.
	 */
	private void moveBallOnBoard(final int fromNum, final int toNum) {
		isReady = false;
		// The score before the move is kept for undo.
		mPrevScore = mScore;
		mStencils[fromNum]
				.registerEntityModifier(new ScaleModifier(0.5f, BallScale, 0,
						new IEntityModifierListener() {
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								// Board changes run on the update thread only after the shrink
								// finishes, so the snapshot taken by remember() reflects the state
								// just before the move.
								runOnUpdateThread(new Runnable() {
									public void run() {
										// make snapshot before change
										mBoard.remember();
										// prepare for appearance of the ball
										mStencils[fromNum].setVisible(false);
										// save object
										BallType type = BallType.values()[mBoard
												.getObject(mCurrentBall)];
										// clear cell
										mBoard.removeObject(fromNum);
										// The ball type was read from mCurrentBall, which is
										// fromNum at this point, before the selection is cleared.
										mCurrentBall = C1_INDEX;
										// add number to new position
										mBoard.addObject(toNum, type.ordinal());
										putBallToBoard(toNum, type, false, true);

										// A completed move makes one step of undo available.
										mIsBack = 0;
										mBack.setCurrentTileIndex(mIsBack);
									}
								});
							}
						}));
	}

	/**
	 * Rebuilds the main scene's high-score line from preferences; it runs on the update thread,
	 * like the other text changes.
	 */
	private void showHighScores() {
		final long highscore = mPreferences.getLong("highscore", 0);
		runOnUpdateThread(new Runnable() {
			public void run() {
				Text score = new Text(0, 0, mFont, sHighScore + ": "
						+ highscore, HorizontalAlign.LEFT);
				mSceneMain.getChild(Layers.TEXT.ordinal()).detachChildren();
				mSceneMain.getChild(Layers.TEXT.ordinal()).attachChild(score);
			}
		});
	}

	/**
	 * The back key leaves the colour screen or the game board for the home screen; while an
	 * animation runs, every key is ignored.
	 */
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		if (!isReady) return false;

		if (pKeyCode == KeyEvent.KEYCODE_BACK
				&& pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			switch (mCurrentScene) {
			case HOME:
				break;
			case COLORS:
				// Colours are saved as color1..color7 only when all seven slots are filled;
				// otherwise the previous assignment stays and loadColors keeps using it.
				boolean isSave = true;
				int i;
				for (i = 0; i < 7; ++i) {
					if (mSelectSlot[i] == -1) {
						isSave = false;
					}
				}
				if (isSave) {
					for (i = 0; i < 7; ++i) {
						mPreferences.edit()
								.putInt("color" + String.valueOf(i + 1),
										mSelectSlot[i]).commit();
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						showHomeScreen();
					}
				});
				break;
			case BOARD:
				// Leaving the board always saves the game, so CONTINUE can resume it.
				runOnUiThread(new Runnable() {
					public void run() {
						saveGame();
						showHomeScreen();
					}
				});
				break;
			}

			return true;
		} else {
			// Other keys go to the default handling, but false is still returned.
			super.onKeyDown(pKeyCode, pEvent);
			return false;
		}
	}

	/**
	 * Pauses music, marks the home scene current (onResume only restarts music on BOARD),
	 * refreshes the high score and switches scenes.
	 */
	private void showHomeScreen() {
		if (mMusic != null) mMusic.pause();
		mCurrentScene = GameScene.HOME;
		showHighScores();
		mEngine.setScene(mSceneMain);
	}

	/**
	 * Writes the keys continueGame reads, marks a saved game and shows CONTINUE; Board then stores
	 * its own cells.
	 */
	private void saveGame() {
		mPreferences.edit().putLong("score", mScore).commit();
		mPreferences.edit().putLong("prevscore", mPrevScore).commit();
		mPreferences.edit().putInt("back", mIsBack).commit();

		mPreferences.edit().putBoolean("saved", true).commit();

		mSceneMain.mButton[mSceneMain.CONTINUE].setVisible(true);

		mBoard.save(mPreferences);
	}

	// Sensor stuff
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Tilts every ball to follow the device's orientation sensor.
	 */
	@Override
	public void onSensorChanged(SensorEvent evt) {
		// Stencils exist only after onLoadComplete, and sensor events can arrive earlier.
		if (mStencils[0] == null) return;

		int speedReducer = 5;
		float angle = evt.values[2];
		// Changes under 5 degrees from the first ball's rotation are ignored, which limits how
		// often the balls are turned.
		if (Math.abs(angle - mStencils[0].getRotation()) < speedReducer) return;
		Random rand = new Random(System.currentTimeMillis());
		for (int i = 0; i < C7_INDEX; ++i) {
			// Each ball gets the third orientation value plus 0 or 1 degree at random, so the
			// balls are not perfectly aligned.
			float randangle = angle + rand.nextInt(2);
			mStencils[i].setRotation(randangle);
		}
	}

	/**
	 * Returns the device's natural orientation rather than the current one, used to fix the screen
	 * orientation and choose the layout.
	 */
	public int getDeviceDefaultOrientation() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Configuration config = getResources().getConfiguration();
		int rotation = windowManager.getDefaultDisplay().getRotation();

		// If the display is unrotated (0° or 180°) but the configuration is landscape, or rotated
		// (90° or 270°) but portrait, the natural orientation is landscape; otherwise it is
		// portrait.
		return (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;
	}
}
