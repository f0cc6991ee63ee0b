/*
 * Checks of the main menu as a new activity builds it: which buttons show, the high score line,
 * the five rating stars, a Russian landscape layout, and the pages started from the bonus screen.
 * Preferences written before new Player() decide what the menu shows.
 */
package com.valdevel.smilville;

import static com.valdevel.smilville.Player.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Surface;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Stars light from the right. With lit = 3, stars 2, 3 and 4 must use mStarRegion and stars 0
	 * and 1 the grey region.
	 */
	private static void assertStarsLit(Player player, int lit) {
		Sprite[] stars = player.field("mStar");
		for (int i = 0; i < 5; i++) {
			TextureRegion expected = player.field((i >= 5 - lit) ? "mStarRegion" : "mGrayStarRegion");
			assertSame("star " + i, expected, stars[i].getTextureRegion());
		}
	}

	/**
	 * Takes the next activity the game started and returns its data URI. It throws
	 * NullPointerException if nothing was started.
	 */
	private static String nextStarted(Player player) {
		return shadowOf(player.activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void freshInstallShowsMenuWithoutContinue() {
		Player player = new Player();
		SceneMain menu = player.menu();
		assertSame(menu, player.scene());
		assertEquals("HIGHSCORE: 0", player.line(menu));
		for (String button : new String[] { "START", "EXIT", "COLORS", "BONUS" }) {
			assertTrue(player.button(button).isVisible());
		}
		assertFalse(player.button("CONTINUE").isVisible());
		assertStarsLit(player, 0);
	}

	@Test
	public void savedGameShowsContinueHighScoreAndStars() {
		prefs().edit().putBoolean("saved", true).putLong("highscore", 12).putInt("stars", 3).commit();
		Player player = new Player();
		assertTrue(player.button("CONTINUE").isVisible());
		assertEquals("HIGHSCORE: 12", player.line(player.menu()));
		assertStarsLit(player, 3);
	}

	@Test
	@Config(qualifiers = "ru-land")
	public void russianLandscapeDevice() {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		prefs().edit().putLong("highscore", 5).commit();
		Player player = new Player();
		assertEquals("РЕКОРД: 5", player.line(player.menu()));
		// In landscape, START sits at twice CONTINUE's y, and the board sprite's x is expected to
		// be Width minus Height.
		assertEquals(2 * player.button("CONTINUE").getY(), player.button("START").getY(), 0.01);
		Sprite board = player.field("mBoardSprite");
		assertEquals(player.activity.Width - player.activity.Height, board.getX(), 0.01);

		player.tap(player.button("START"));
		assertEquals("ОЧКИ: 0", player.line(player.scene()));
	}

	@Test
	public void bonusStarsAndLinkOpenTheirPages() {
		Player player = new Player();
		player.tap(player.button("BONUS"));
		assertEquals("market://details?id=com.valdevel.smilville", nextStarted(player));

		Sprite[] stars = player.field("mStar");
		// Tapping the second star from the left lights stars 1..4, stores 4 and opens the Market
		// page once.
		player.tap(stars[1]);
		assertEquals(4, prefs().getInt("stars", 0));
		assertStarsLit(player, 4);
		assertEquals("market://details?id=com.valdevel.smilville", nextStarted(player));
		// One tap, one page: neither a star nor the link opens it again on a move or release.
		assertNull(shadowOf(player.activity).getNextStartedActivity());

		// A touch at x 1, just below the first text line, hits the link and opens a web page
		// exactly once.
		player.touch(1, player.activity.mFont.getLineHeight() + 1);
		assertTrue(nextStarted(player).startsWith("https://plus.google.com/"));
		assertNull(shadowOf(player.activity).getNextStartedActivity());
	}

	@Test
	public void exitFinishes() {
		Player player = new Player();
		assertFalse(player.activity.isFinishing());
		player.tap(player.button("EXIT"));
		assertTrue(player.activity.isFinishing());
	}
}
