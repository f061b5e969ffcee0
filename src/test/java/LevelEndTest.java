/*
 * Checks the end of a level and leaving it: the screen switch, the save, the ranking and the board
 * brought back from the save.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelEndTest {
	@Test
	public void releasingTheLastElfLoadsAndSavesTheNextLevel() throws Exception {
		final GameBoard board = GameBoardTest.board(0, 1);
		final GameScreen screen = board.app;
		board.elves = 2;
		board.items[55] = GameBoard.FLOWER;
		board.items[56] = GameBoard.FLOWER;
		// Blocks on 55 and 56 cover two flowers and are removed: 2 x 10 + 2 x 50 = 120 points, and
		// the last elf ends the level.
		board.handleKey(5);
		assertEquals(1, screen.screenId);
		assertEquals(2, screen.selectedLevel);
		assertEquals(120, screen.currentScore);
		screen.selectedLevel = 0;
		new SaveGame(screen).load();
		assertEquals(2, screen.selectedLevel);
		assertEquals(0, screen.levelVariant);
	}
	
	@Test
	public void timeUpRanksTheScoreAndTheEndScreenLeadsToTheRankingWithItUnderlined() throws Exception {
		final GameBoard board = GameBoardTest.board(0, 1);
		final GameScreen screen = board.app;
		screen.rankScores = new int[] { 500, 300, 200, 100, 50, 0 };
		screen.currentScore = 250;
		board.timeLeft = 1;
		board.tick();
		assertEquals(6, screen.screenId);
		assertEquals(1, screen.selectedLevel);
		// 250 beats 200 and takes third place; each lower score moves down one and 0 drops off.
		assertArrayEquals(new int[] { 500, 300, 250, 200, 100, 50 }, screen.rankScores);
		screen.tick = 58;
		screen.currentScore = 0;
		screen.keyPressed(-5);
		assertEquals(0, screen.screenId);
		assertEquals(4, screen.subState);
		assertTrue(screen.highlightRank);
		final Image image = Image.createImage(240, 320);
		screen.paint(image.getGraphics());
		final int[] pixel = new int[1];
		// One pixel on the third entry's row, where 250 now sits, and one on the row above.
		image.getRGB(pixel, 0, 1, 100, 72 + 2 * 33 + 25, 1, 1);
		assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
		image.getRGB(pixel, 0, 1, 100, 72 + 1 * 33 + 25, 1, 1);
		assertTrue((pixel[0] & 0xFFFFFF) != 0xFFFFFF);
	}
	
	@Test
	public void leavingSavesTheLevelAndContinueBringsItBack() throws Exception {
		final GameBoard board = GameBoardTest.board(0, 1);
		final GameScreen screen = board.app;
		board.blocks[0] = 3;
		board.items[1] = GameBoard.FLOWER;
		board.energy = 50;
		board.elves = 4;
		board.timeLeft = 777;
		board.handleKey(7);
		// Up from Resume wraps to Main menu, which saves the board with levelVariant 1.
		board.handleKey(1);
		board.handleKey(5);
		assertEquals(0, screen.screenId);
		assertEquals(0, screen.subState);
		final GameScreen next = Emulator.nextRun();
		next.keyPressed(-5);
		next.keyPressed(-2);
		next.keyPressed(-5);
		Emulator.waitForScreen(next, 2);
		Emulator.stop(next);
		assertEquals(3, next.board.blocks[0]);
		assertEquals(GameBoard.FLOWER, next.board.items[1]);
		assertEquals(50, next.board.energy);
		assertEquals(4, next.board.elves);
		// The new screen's frame loop runs until stopped, so a few ticks may pass.
		assertTrue(next.board.timeLeft <= 777 && next.board.timeLeft > 757);
	}
}
