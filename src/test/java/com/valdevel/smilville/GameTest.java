/*
 * End-to-end game checks that drive TsmActivity through Player: taps on board cells and buttons,
 * the back key, and clock advances that let animations finish. Each test starts from a state a
 * helper leaves in shared preferences. newGame stores a high score so START skips the tutorial;
 * continuing saves a board and taps CONTINUE. Results are read from private activity fields, the
 * board, preferences, the score text and the number of logged sound plays.
 */
package com.valdevel.smilville;

import static com.valdevel.smilville.Player.continuing;
import static com.valdevel.smilville.Player.prefs;
import static com.valdevel.smilville.Player.sounds;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** A new game after the tutorial: four random balls. */
	private static Player newGame() {
		// A stored high score marks the tutorial as done; with none, START opens the tutorial
		// board instead, as tutorialAcceptsOnlyItsTwoSteps shows.
		prefs().edit().putLong("highscore", 5).commit();
		Player player = new Player();
		return player.tap(player.button("START"));
	}

	/** Continues a saved game where moving the ball at 11 to 3 completes row 0..3, at score 10. */
	private static Player lineReady() {
		// Balls of type 1 sit at 0, 1 and 2. The ball at 11 (row 1, column 3) sits just below cell
		// 3, the gap in row 0.
		Board board = new Board(8);
		for (int cell : new int[] { 0, 1, 2, 11 }) {
			board.addObject(cell, 1);
		}
		return continuing(board, 10);
	}

	/**
	 * Scans up from cell 0 for the first cell that holds a ball (ball true) or is empty (ball
	 * false). Callers rely on such a cell existing.
	 */
	private static int firstCell(Board board, boolean ball) {
		int cell = 0;
		while ((board.getObject(cell) != 0) != ball) {
			cell++;
		}
		return cell;
	}

	/**
	 * The tests read frames 0 and 1 of these animated buttons as their two looks.
	 */
	private static int tile(Player player, String button) {
		return ((AnimatedSprite) player.field(button)).getCurrentTileIndex();
	}

	@Test
	public void tutorialAcceptsOnlyItsTwoSteps() {
		Player player = new Player();
		player.tap(player.button("START"));
		assertSame(player.field("mSceneBoard"), player.scene());
		assertEquals("SCORE: 0", player.line(player.scene()));
		// The tutorial board is fixed: type-1 balls at 26, 27, 29 and 46, with the helper and arm
		// sprites shown.
		for (int cell : new int[] { 26, 27, 29, 46 }) {
			assertEquals(1, player.board().getObject(cell));
		}
		assertEquals(4, player.balls());
		assertTrue(((Sprite) player.field("mHelperSprite")).isVisible());
		assertTrue(((Sprite) player.field("mArmSprite")).isVisible());

		// Picking 27 is refused with the denied sound, and the selection stays 64, the off-board
		// value. 46 can be picked, but moving it to 30 is refused again.
		player.tapCell(27);
		assertEquals(1, sounds("denied.mp3"));
		assertEquals(64, (int) player.field("mCurrentBall"));
		player.tapCell(46);
		assertEquals(46, (int) player.field("mCurrentBall"));
		player.tapCell(30);
		assertEquals(2, sounds("denied.mp3"));

		// 46 to 28 completes 26..29. Two seconds let the move and clearing run, the row scores 4,
		// that becomes the stored high score, and four balls are on the board again.
		player.tapCell(28).run(2);
		assertEquals("SCORE: 4", player.line(player.scene()));
		assertEquals(4, prefs().getLong("highscore", 0));
		assertEquals(4, player.balls());
		assertFalse(((Sprite) player.field("mArmSprite")).isVisible());
	}

	@Test
	public void startAfterTutorialDropsFourRandomBalls() {
		Player player = newGame();
		assertEquals(4, player.balls());
		assertEquals("SCORE: 0", player.line(player.scene()));
		assertFalse(((Sprite) player.field("mHelperSprite")).isVisible());
	}

	@Test
	public void moveNeedsAPathAndDropsNewBalls() {
		Board board = new Board(8);
		board.addObject(0, 1);
		board.addObject(1, 2);
		board.addObject(8, 2);
		board.addObject(20, 3);
		Player player = continuing(board, 0);

		// Ball 0 is walled in by 1 and 8, as in BoardTest, so the move to 63 is refused and the
		// ball stays put.
		player.tapCell(0).tapCell(63);
		assertEquals(1, sounds("denied.mp3"));
		assertEquals(1, player.board().getObject(0));

		// The four new balls may drop into the cell the ball left.
		player.tapCell(20).tapCell(22).run(1);
		// No line forms. Four new balls join the four already there, making 8, and the pop sound
		// plays once.
		assertEquals(3, player.board().getObject(22));
		assertEquals(1, sounds("pop.mp3"));
		assertEquals(8, player.balls());
		assertEquals(0, tile(player, "mBack"));
	}

	@Test
	public void completedLineScoresAndStoresHighScore() {
		Player player = lineReady();
		// Moving 11 to 3 completes 0..3 from a score of 10. The four balls add 4, making 14, which
		// beats the stored high score of 10.
		player.tapCell(11).tapCell(3).run(2);
		assertEquals("SCORE: 14", player.line(player.scene()));
		assertEquals(14, prefs().getLong("highscore", 0));
		assertEquals(1, sounds("disapear.mp3"));
		// The board was emptied, so four new balls dropped.
		assertEquals(4, player.balls());
	}

	@Test
	public void undoStepsBackOnce() {
		Player player = lineReady();
		player.tapCell(11).tapCell(3).run(2);
		player.tap((Sprite) player.field("mBack"));
		// Undo restores the board from before the move: the ball is back at 11 and the score is
		// 10. The four balls counted are those at 0, 1, 2 and 11, not the four dropped after the
		// clear.
		assertEquals("SCORE: 10", player.line(player.scene()));
		assertEquals(1, player.board().getObject(11));
		assertEquals(4, player.balls());
		assertEquals(1, tile(player, "mBack"));
	}

	@Test
	public void tooFewFreeCellsEndTheGame() {
		// No two neighbours alike, so no line can form; cells 60..63 are free.
		Board board = new Board(8);
		for (int cell = 0; cell < 60; cell++) {
			// Type = 1 + (column + 2*row) mod 7, so cell 0 gets 1, cell 1 gets 2 and cell 8 gets
			// 3. Horizontal neighbours differ by 1, vertical ones by 2 and diagonal ones by 1 or
			// 3, never by a multiple of 7.
			board.addObject(cell, 1 + (cell % 8 + 2 * (cell / 8)) % 7);
		}
		Player player = continuing(board, 3);
		// After 59 moves to 60, only 59, 61, 62 and 63 are free. The game must end: the saved flag
		// is cleared, CONTINUE is hidden, the board is emptied and the menu is shown.
		player.tapCell(59).tapCell(60).run(1);
		assertFalse(prefs().getBoolean("saved", true));
		assertFalse(player.button("CONTINUE").isVisible());
		assertEquals(0, player.balls());
		assertSame(player.menu(), player.scene());
	}

	@Test
	public void backKeySavesAndContinueRestores() {
		Player player = newGame();
		Board board = player.board();
		player.tapCell(firstCell(board, true)).tapCell(firstCell(board, false)).run(1);
		// The cells value is read after the move and again after back, and back must have written
		// a different one.
		String cells = prefs().getString("cells", "");
		player.back();
		assertSame(player.menu(), player.scene());
		assertTrue(prefs().getBoolean("saved", false));
		assertTrue(player.button("CONTINUE").isVisible());
		assertNotEquals(cells, prefs().getString("cells", ""));

		// A second Player is a new activity over the same preferences, so this reads back exactly
		// what the back key stored.
		Player again = new Player();
		again.tap(again.button("CONTINUE"));
		assertSame(again.field("mSceneBoard"), again.scene());
		for (int i = 0; i < 64; i++) {
			assertEquals(board.getObject(i), again.board().getObject(i));
		}
		assertEquals(0, tile(again, "mBack"));
		assertEquals(player.line(player.field("mSceneBoard")), again.line(again.scene()));
	}

	@Test
	public void newContinuedOrUndoneBoardDropsTheOldSelection() {
		Player player = newGame();
		// A ball is picked, then back is pressed and a new game started. A tap on an empty cell
		// must neither move the old selection there nor leave the game stuck.
		player.tapCell(firstCell(player.board(), true)).back();
		player.tap(player.button("START"));
		int free = firstCell(player.board(), false);
		player.tapCell(free).run(1);
		assertEquals(0, player.board().getObject(free));
		assertEquals(4, player.balls());
		assertTrue((boolean) player.field("isReady"));

		// The same holds for CONTINUE: the ball picked before back stays at 11 when 3 is tapped
		// after continuing.
		player = lineReady();
		player.tapCell(11).back();
		player.tap(player.button("CONTINUE")).tapCell(3).run(1);
		assertEquals(1, player.board().getObject(11));

		// Undo empties the selected cell 40; a tap next to it must leave the board playable.
		player.tapCell(11).tapCell(40).run(2).tapCell(40);
		player.tap((Sprite) player.field("mBack")).tapCell(41).run(1);
		assertTrue((boolean) player.field("isReady"));
	}

	@Test
	public void muteButtonsToggleAndPersist() {
		Player player = new Player();
		player.tap(player.button("START"));
		// With sound muted, the refused tap on tutorial cell 27 plays nothing, mute_sound is
		// stored as 1 and the button shows frame 1.
		player.tap((Sprite) player.field("mMuteSound")).tapCell(27);
		assertEquals(1, prefs().getInt("mute_sound", 0));
		assertEquals(1, tile(player, "mMuteSound"));
		assertEquals(0, sounds("denied.mp3"));

		Music music = player.field("mMusic");
		// Each press of the music mute button rewrites mute_music. Muting pauses the activity's
		// mMusic object and unmuting plays it again.
		player.tap((Sprite) player.field("mMuteMusic"));
		assertEquals(1, prefs().getInt("mute_music", 0));
		assertEquals(1, tile(player, "mMuteMusic"));
		assertFalse(music.isPlaying());
		player.tap((Sprite) player.field("mMuteMusic"));
		assertEquals(0, prefs().getInt("mute_music", 1));
		assertTrue(music.isPlaying());
	}

	@Test
	public void musicPlaysOnTheBoardOnly() {
		// Music plays only while the board scene is up and the activity is resumed. After back to
		// the menu, a pause and resume cycle leaves it off.
		Player player = new Player();
		Music music = player.field("mMusic");
		assertFalse(music.isPlaying());
		player.tap(player.button("START"));
		assertTrue(music.isPlaying());
		player.controller.pause();
		assertFalse(music.isPlaying());
		player.controller.resume();
		assertTrue(music.isPlaying());
		player.back();
		assertFalse(music.isPlaying());
		player.controller.pause().resume();
		assertFalse(music.isPlaying());
	}

	@Test
	public void tiltTurnsEveryBall() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// The shadow SensorManager gets an orientation sensor before the activity is built, so the
		// activity has one to listen to.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		Player player = new Player();
		// The reading's third value is 30. Every ball stencil's rotation must then lie within 0.5
		// of 30.5, that is, between 30 and 31.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(orientation, new float[] { 0, 0, 30 }).build());
		for (Sprite stencil : (Sprite[]) player.field("mStencils")) {
			assertEquals(30.5, stencil.getRotation(), 0.5);
		}
		// Pausing must unregister the activity as a sensor listener.
		player.controller.pause();
		assertFalse(shadowOf(sensors).hasListener(player.activity));
	}

	@Test
	public void colorsPickGiveBackAndStoreOnlyAFullSet() {
		Player player = new Player();
		player.tap(player.button("COLORS"));
		assertSame(player.field("mSceneColors"), player.scene());
		int[] slots = player.field("mSelectSlot");
		// Slot i holds the colours-board cell chosen for colour i+1, stored as preference
		// color(i+1). -1 marks an emptied slot.
		assertArrayEquals(new int[] { 0, 6, 11, 22, 33, 44, 55 }, slots);
		// With no slot emptied, picking colours-board cell 1 is refused.
		player.tapCell("mColorsBoardSprite", 1);
		assertEquals(1, sounds("denied.mp3"));

		// Tapping slot 6 empties it. Picking cell 0, which slot 0 still holds, leaves slot 6
		// empty. Back with an incomplete set stores nothing, so color7 never appears.
		player.tapCell("mSlot", 6);
		assertEquals(-1, slots[6]);
		player.tapCell("mColorsBoardSprite", 0);
		assertEquals(-1, slots[6]);
		player.back();
		assertSame(player.menu(), player.scene());
		assertFalse(prefs().contains("color7"));

		// Reopening refills this same array, so slot 6 is back at 55. Slot 0 is emptied and
		// refilled with cell 1, and back then stores the full set, which a new game uses as
		// mColors.
		player.tap(player.button("COLORS")).tapCell("mSlot", 0).tapCell("mColorsBoardSprite", 1);
		assertEquals(1, slots[0]);
		player.back();
		assertEquals(1, prefs().getInt("color1", 0));
		assertEquals(55, prefs().getInt("color7", 0));
		player.tap(player.button("START"));
		assertEquals(1, ((int[]) player.field("mColors"))[1]);
	}
}
