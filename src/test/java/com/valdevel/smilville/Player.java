/*
 * Test driver shared by the game tests. It builds TsmActivity with Robolectric, sends input the
 * way a user would, and advances the main Looper so the stub Engine's frame loop runs. It reads
 * game state through reflection on the activity's private fields. Each touch goes to the render
 * surface view as down, move and up at one point, and every action then runs one second so queued
 * touches and animations are handled. Actions return this, so steps chain.
 */
package com.valdevel.smilville;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Plays TsmActivity as Robolectric starts it: taps on its RenderSurfaceView, keys to the activity. */
class Player {
	/**
	 * setup() takes the activity through create, start, resume and visible.
	 */
	final ActivityController<TsmActivity> controller = Robolectric.buildActivity(TsmActivity.class).setup();
	final TsmActivity activity = controller.get();

	Player() {
		// Lets the engine's loop run for a second before any test reads the screen.
		run(1);
	}

	static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.valdevel.smilville", 0);
	}

	/** A player whose saved game holds this board, and who taps CONTINUE. */
	static Player continuing(Board board, long score) {
		// The board's cells are written first, then the flags CONTINUE needs. Setting highscore to
		// the score means any line scored later sets a new high score.
		board.save(prefs());
		prefs().edit().putBoolean("saved", true).putLong("score", score).putLong("highscore", score).commit();
		Player player = new Player();
		return player.tap(player.button("CONTINUE"));
	}

	Player run(double seconds) {
		// Idles the main Looper for the given time and runs every Handler post that falls due. One
		// second gives the stub Engine, which ticks every 16 ms, about 60 ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
		return this;
	}

	<T> T field(String name) {
		// The result is cast to whatever type the caller assigns it to, so a wrong type fails with
		// ClassCastException at the call site.
		return ReflectionHelpers.getField(activity, name);
	}

	Player touch(float x, float y) {
		View view = activity.findViewById(R.id.xmllayoutRenderSurfaceView);
		long time = SystemClock.uptimeMillis();
		// Down, a move one pixel to the right, and up, all stamped with the same time. The move
		// lets tests check that a drag does not repeat what the tap did.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x + 1, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
		return run(1);
	}

	Player tap(Entity entity) {
		// Aims at the centre of the entity's own box, mapped to scene coordinates, which the stub
		// Camera makes the same as view coordinates.
		float[] point = entity.convertLocalToSceneCoordinates(entity.getWidth() / 2, entity.getHeight() / 2);
		return touch(point[0], point[1]);
	}

	/** Taps cell n of a sprite laid out in board cells (the board, the colours board, the slot). */
	Player tapCell(String sprite, int n) {
		Entity cells = field(sprite);
		// For every sprite named here, one cell is an eighth of the main board's width. Cell n
		// lies at column n % 8 and row n / 8, and the tap hits its centre. For example, n = 11
		// with 40-px cells gives the local point (140, 60).
		float cell = ((Entity) field("mBoardSprite")).getWidth() / 8;
		float[] point = cells.convertLocalToSceneCoordinates((n % 8 + 0.5f) * cell, (n / 8 + 0.5f) * cell);
		return touch(point[0], point[1]);
	}

	Player tapCell(int n) {
		return tapCell("mBoardSprite", n);
	}

	Player back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return run(1);
	}

	SceneMain menu() {
		return field("mSceneMain");
	}

	/** A main menu button, by SceneMain's own name for it. */
	Sprite button(String name) {
		// SceneMain keeps each button's index in an int field named after it, and that index picks
		// the sprite out of mButton.
		return menu().mButton[(int) ReflectionHelpers.getField(menu(), name)];
	}

	Scene scene() {
		return ((Engine) field("mEngine")).getScene();
	}

	Board board() {
		return field("mBoard");
	}

	int balls() {
		int count = 0;
		// Counts the non-empty cells among all 64.
		for (int i = 0; i < 64; i++) {
			count += (board().getObject(i) != 0) ? 1 : 0;
		}
		return count;
	}

	/** The score or high score line of a scene. */
	String line(Scene scene) {
		// The line is the first child of the scene's TEXT layer; the layer is found by the enum's
		// ordinal.
		IEntity text = scene.getChild(TsmActivity.Layers.TEXT.ordinal()).getChild(0);
		return ((Text) text).getText();
	}

	static int sounds(String file) {
		int count = 0;
		// Counts Log.i entries tagged Sound that end in the file name; the stub Sound logs one
		// entry per play().
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sound")) {
			count += item.msg.endsWith(file) ? 1 : 0;
		}
		return count;
	}
}
