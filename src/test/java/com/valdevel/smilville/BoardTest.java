/*
 * Unit checks of Board on an 8x8 grid whose 64 cells are numbered row by row. They cover path
 * finding, runs of four, save and load together with the undo copy, undo itself, and the mapping
 * from screen to cell. The board helper fills the given cells with one object type. assertRun
 * sorts what getNeighbours returns, so only the set of cells matters and not their order.
 */
package com.valdevel.smilville;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	private static Board board(int type, int... cells) {
		Board board = new Board(8);
		for (int cell : cells) {
			board.addObject(cell, type);
		}
		return board;
	}

	private static void assertRun(Board board, int cell, Integer... run) {
		ArrayList<Integer> found = board.getNeighbours(cell);
		Collections.sort(found);
		assertEquals(Arrays.asList(run), found);
	}

	@Test
	public void pathNeedsOpenCellsInRange() {
		// Cell 0 is walled into its corner by 1 and 8; cell 18 is open.
		Board board = board(2, 1, 8);
		assertTrue(board.isValidPath(18, 63));
		assertFalse(board.isValidPath(0, 63));
		// 64 is one past the last cell, so it counts as out of range even as a target.
		assertFalse(board.isValidPath(18, 64));
	}

	@Test
	public void runsOfFourInEveryDirection() {
		// Rows step by 1 and columns by 8; one diagonal steps by 9 (9, 18, 27, 36) and the other
		// by 7 (14, 21, 28, 35). A run of only three must give an empty list. So must the empty
		// cell just past a full row.
		assertRun(board(3, 16, 17, 18, 19), 17, 16, 17, 18, 19);
		assertRun(board(3, 5, 13, 21, 29), 21, 5, 13, 21, 29);
		assertRun(board(3, 9, 18, 27, 36), 27, 9, 18, 27, 36);
		assertRun(board(3, 14, 21, 28, 35), 21, 14, 21, 28, 35);
		assertRun(board(3, 16, 17, 18), 17);
		assertRun(board(3, 16, 17, 18, 19), 20);
	}

	@Test
	public void saveAndLoadKeepBoardAndUndoCopy() {
		SharedPreferences prefs = Player.prefs();
		Board board = board(5, 0, 63);
		board.remember();
		board.addObject(10, 7);
		board.save(prefs);

		Board loaded = new Board(8);
		loaded.load(prefs);
		assertEquals(7, loaded.getObject(10));
		assertEquals(5, loaded.getObject(63));
		// The undo copy was saved and loaded with the board, so undo on the loaded board takes
		// away the ball added after remember().
		loaded.undo();
		assertEquals(0, loaded.getObject(10));
		assertEquals(5, loaded.getObject(0));
	}

	@Test
	public void undoGoesBackToTheLastRememberedBoard() {
		Board board = board(1, 5);
		board.remember();
		board.moveObject(5, 6);
		board.undo();
		assertEquals(1, board.getObject(5));
		assertEquals(0, board.getObject(6));

		// After clear, undo must leave all 64 cells free, so what undo can restore no longer holds
		// the ball at 5.
		board.clear();
		board.undo();
		assertEquals(64, board.getFreeCells().size());
	}

	@Test
	public void touchesOffTheBoardReadAsEmpty() {
		Board board = board(1, 63);
		board.setScreenSize(256, 256);
		// 256 px over 8 cells gives 32 px a cell, so (255, 255) lands in row 7, column 7, which is
		// 7*8+7 = 63. x = 257 lies past the edge and gives 64, which getObject reads as empty.
		assertEquals(63, board.convertScreenToCell(255, 255));
		assertEquals(64, board.convertScreenToCell(257, 10));
		assertEquals(0, board.getObject(64));
	}
}
