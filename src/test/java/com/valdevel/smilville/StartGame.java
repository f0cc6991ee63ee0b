/*
 * Asserts nothing. It only reports whether the menu scene is current, whether each main menu
 * button is shown or hidden, and the high score text.
 */
package com.valdevel.smilville;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's start (README): Robolectric is the host that a tap on the icon would start. Player
 * builds TsmActivity through create, start and resume and lets the engine's loop run for a second;
 * this prints what the first screen holds. Run it with -Dtest=StartGame; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		Player player = new Player();
		// Compares by identity with the menu scene, so any other scene, including the board, reads
		// as not the main menu.
		System.out.println("Scene shown: " + (player.scene() == player.menu() ? "main menu" : "not the main menu"));
		for (String button : new String[] { "START", "EXIT", "CONTINUE", "COLORS", "BONUS" }) {
			System.out.println("Button " + button + ": " + (player.button(button).isVisible() ? "shown" : "hidden"));
		}
		System.out.println(player.line(player.menu()));
	}
}
