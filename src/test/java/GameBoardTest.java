/*
 * Drives GameBoard through handleKey on a board Emulator.play has emptied, then checks cells,
 * score, elves and energy; 54 and 35 are the '6' and '#' key codes, 1 to 7 the other keys
 * handleKey reads.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Each test plays level 1 on an emptied board: the cursor at (5, 5), cell 55; a 2-cell piece in a
 * line covers cells 55 and 56.
 */
public class GameBoardTest {
	/**
	 * Fixes the piece and colour so placement is known, and nine elves so no test ends the level
	 * by accident.
	 */
	static GameBoard board(final int shape, final int colour) throws Exception {
		final GameBoard board = Emulator.play(Emulator.menu());
		board.pieceX = GameBoard.SHAPE_X[shape];
		board.pieceY = GameBoard.SHAPE_Y[shape];
		board.pieceColour = colour;
		board.elves = 9;
		return board;
	}
	
	@Test
	public void pieceMovesAndTurnsOnTheBoardAndIsPlacedOnlyOnFreeCells() throws Exception {
		final GameBoard board = board(0, 1);
		// Right and down ten times stop where the piece's right cell meets the edge: x 8, y 10.
		for (int i = 0; i < 10; ++i) {
			board.handleKey(54);
			board.handleKey(2);
		}
		assertEquals(8, board.cursorX);
		assertEquals(10, board.cursorY);
		// Turning stands the piece up, reaching row 11, so fit pulls the cursor back to row 9.
		board.handleKey(35);
		assertEquals(9, board.cursorY);
		assertArrayEquals(new int[] { 0, 1 }, board.pieceY);
		board.cursorX = 5;
		board.cursorY = 5;
		board.pieceX = GameBoard.SHAPE_X[0];
		board.pieceY = GameBoard.SHAPE_Y[0];
		board.items[56] = GameBoard.FLOWER;
		board.handleKey(5);
		assertEquals(1, board.blocks[55]);
		assertEquals(1, board.blocks[56]);
		// Cursor at (4, 5): the piece would cover block 55, so nothing is placed.
		board.handleKey(3);
		board.pieceX = GameBoard.SHAPE_X[0];
		board.pieceY = GameBoard.SHAPE_Y[0];
		board.handleKey(5);
		assertEquals(0, board.blocks[54]);
		// Cursor at (4, 6), cells 64 and 65; the leaf on 64 refuses the piece.
		board.handleKey(2);
		board.items[64] = GameBoard.LEAF;
		board.handleKey(5);
		assertEquals(0, board.blocks[65]);
	}
	
	@Test
	public void groupOverTwoFlowersIsRemovedWithWhatLiesUnderAndThePegsBeside() throws Exception {
		final GameBoard board = board(1, 2);
		board.blocks[65] = 2;
		board.items[65] = GameBoard.ENERGY;
		board.items[54] = GameBoard.FLOWER;
		board.items[55] = GameBoard.JAR;
		board.items[74] = GameBoard.PEG;
		board.items[75] = GameBoard.PEG;
		// Cells 54 to 56 join block 65 below 55 but cover only the flower on 54, so the group
		// stays.
		board.handleKey(5);
		assertEquals(2, board.blocks[54]);
		board.items[56] = GameBoard.FLOWER;
		board.blocks[56] = 0;
		board.handleKey(2);
		board.pieceX = new int[] { 1 };
		board.pieceY = new int[] { -1 };
		board.pieceColour = 2;
		final int score = board.app.currentScore;
		// The piece lands on 56, now a flower; the group 54, 55, 56, 65 covers two flowers, so
		// four blocks, two elves, the jar and the energy go, and only the peg under 65 is cleared.
		board.handleKey(5);
		for (int c = 54; c <= 56; ++c) {
			assertEquals(0, board.blocks[c]);
			assertEquals(0, board.items[c]);
		}
		assertEquals(0, board.blocks[65]);
		assertEquals(7, board.elves);
		assertEquals(25, board.energy);
		assertEquals(score + 4 * 10 + 2 * 50 + 100, board.app.currentScore);
		assertEquals(0, board.items[75]);
		assertEquals(GameBoard.PEG, board.items[74]);
	}
	
	@Test
	public void groupIsRemovedWhenItTouchesTwoLeavesNotOneAndTheLeavesStay() throws Exception {
		final GameBoard board = board(0, 3);
		board.items[54] = GameBoard.LEAF;
		board.blocks[66] = 3;
		board.handleKey(5);
		assertEquals(3, board.blocks[55]);
		board.items[76] = GameBoard.LEAF;
		board.pieceX = new int[] { 0 };
		board.pieceY = new int[] { -1 };
		board.pieceColour = 3;
		// Block 45 joins 55, 56 and 66, which now touch leaves 54 and 76.
		board.handleKey(5);
		assertEquals(0, board.blocks[45]);
		assertEquals(0, board.blocks[55]);
		assertEquals(0, board.blocks[66]);
		assertEquals(GameBoard.LEAF, board.items[54]);
		assertEquals(GameBoard.LEAF, board.items[76]);
	}
	
	@Test
	public void blockBesideABubbleTakesItsColour() throws Exception {
		final GameBoard board = board(0, 1);
		board.items[45] = GameBoard.STONE + 4;
		board.handleKey(5);
		assertEquals(4, board.blocks[55]);
		assertEquals(1, board.blocks[56]);
	}
	
	@Test
	public void bombExplodesItsSquareChainsBombsAndLeavesIron() throws Exception {
		final GameBoard board = board(0, 1);
		board.items[44] = GameBoard.STONE;
		board.items[46] = GameBoard.LEAF;
		board.items[56] = GameBoard.FLOWER;
		board.items[66] = GameBoard.IRON;
		board.blocks[65] = 2;
		board.items[65] = GameBoard.BOMB;
		board.items[76] = GameBoard.STONE;
		board.items[77] = GameBoard.STONE;
		board.energy = 100;
		// Menu, down to Bomb, pick: full energy pays for it.
		board.handleKey(7);
		board.handleKey(2);
		board.handleKey(5);
		assertEquals(0, board.energy);
		// The blast over 44 to 66 clears stone, leaf and flower but not iron; the bomb under block
		// 65 chains a second blast that reaches 76 but not 77.
		board.handleKey(5);
		assertEquals(0, board.items[44]);
		assertEquals(0, board.items[46]);
		assertEquals(8, board.elves);
		assertEquals(0, board.blocks[65]);
		assertEquals(0, board.items[76]);
		assertEquals(GameBoard.IRON, board.items[66]);
		assertEquals(GameBoard.STONE, board.items[77]);
	}
	
	@Test
	public void flameNeedsFullEnergyCancelGivesItBackAndItBurnsBlocksButNotStone() throws Exception {
		final GameBoard board = board(0, 1);
		board.energy = 75;
		board.handleKey(7);
		board.handleKey(2);
		board.handleKey(2);
		// At 75 energy Flame is refused and the menu stays open, so key 6 closes it.
		board.handleKey(5);
		assertEquals(0, board.special);
		board.handleKey(6);
		board.energy = 100;
		final int[] pieceX = board.pieceX;
		board.handleKey(7);
		// Up twice wraps 0 to 3 to 2, Flame.
		board.handleKey(1);
		board.handleKey(1);
		board.handleKey(5);
		assertEquals(0, board.energy);
		assertEquals(4, board.pieceX.length);
		board.handleKey(6);
		assertEquals(100, board.energy);
		assertSame(pieceX, board.pieceX);
		board.handleKey(7);
		board.handleKey(2);
		board.handleKey(2);
		board.handleKey(5);
		board.blocks[55] = 1;
		board.blocks[66] = 2;
		board.items[65] = GameBoard.STONE;
		// The flame square covers 55, 56, 65 and 66; stone on 65 refuses it, and an empty 65 lets
		// it burn 55 and 66.
		board.handleKey(5);
		assertEquals(1, board.blocks[55]);
		board.items[65] = 0;
		board.handleKey(5);
		assertEquals(0, board.blocks[55]);
		assertEquals(0, board.blocks[66]);
		assertEquals(0, board.special);
	}
	
	@Test
	public void clockCountsDownOnlyWhileTheMenuIsClosed() throws Exception {
		final GameBoard board = board(0, 1);
		final int time = board.timeLeft;
		board.tick();
		assertEquals(time - 1, board.timeLeft);
		// Key 7 opens the menu and, when it is open, closes it.
		board.handleKey(7);
		board.tick();
		assertEquals(time - 1, board.timeLeft);
		board.handleKey(7);
		board.tick();
		assertEquals(time - 2, board.timeLeft);
	}
}
