/*
 * SaveGame writes fields of the screen to storage, the test then changes those fields in memory,
 * and menu key presses check what is read back. The ranking test also checks that frame images are
 * loaded on entry and dropped on Back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveGameTest {
	@Test
	public void rankingShowsTheSavedScoresAndBackReturnsToTheMenu() throws Exception {
		final GameScreen screen = Emulator.menu();
		screen.rankScores = new int[] { 900, 700, 500, 300, 200, 100 };
		new SaveGame(screen).save();
		// The scores are cleared so the values asserted later can only come from the stored save.
		screen.rankScores = new int[6];
		for (int i = 0; i < 3; ++i) {
			screen.keyPressed(-2);
		}
		screen.keyPressed(-5);
		assertEquals(4, screen.subState);
		assertArrayEquals(new int[] { 900, 700, 500, 300, 200, 100 }, screen.rankScores);
		assertNotNull(screen.frameImages[9]);
		screen.keyPressed(-7);
		assertEquals(0, screen.subState);
		assertEquals(3, screen.menuIndex);
		// Leaving the ranking sets frameImages to null, so it is loaded only while that screen is
		// open.
		assertNull(screen.frameImages);
		Emulator.stop(screen);
	}
	
	@Test
	public void continueWithNoSaveLeavesTheMenuAsItIs() throws Exception {
		final GameScreen screen = Emulator.menu();
		screen.keyPressed(-5);
		screen.keyPressed(-2);
		screen.keyPressed(-5);
		assertEquals(0, screen.screenId);
		assertEquals(1, screen.subState);
		Emulator.stop(screen);
	}
	
	@Test
	public void continueLoadsTheSavedLevelAndScore() throws Exception {
		final GameScreen screen = Emulator.menu();
		screen.selectedLevel = 3;
		screen.currentScore = 120;
		new SaveGame(screen).save();
		screen.selectedLevel = 1;
		screen.currentScore = 0;
		screen.keyPressed(-5);
		screen.keyPressed(-2);
		screen.keyPressed(-5);
		assertEquals(1, screen.screenId);
		assertEquals(3, screen.selectedLevel);
		assertEquals(120, screen.currentScore);
		// The board is only read after screen 2 is reached, and it must hold 5 elves.
		Emulator.waitForScreen(screen, 2);
		Emulator.stop(screen);
		assertEquals(5, screen.board.elves);
	}
}
