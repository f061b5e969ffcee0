/*
 * The app starts at screen 3 and reaches screen 4 without input, and key presses then move it
 * through screens 5 and 0. A final selection clears the running flag.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsThroughLogoSoundAndTitleToMenuAndExits() throws Exception {
		final GameMain midlet = Emulator.start();
		midlet.startApp();
		final GameScreen screen = midlet.screen;
		assertEquals(3, screen.screenId);
		Emulator.waitForScreen(screen, 4);
		assertEquals(4, screen.screenId);
		screen.keyPressed(-2);
		screen.keyPressed(-5);
		assertEquals(5, screen.screenId);
		assertFalse(screen.musicOn);
		screen.keyPressed(-1);
		assertEquals(0, screen.screenId);
		screen.keyPressed(-1);
		// Selecting the entry at index 4 sets running to false.
		assertEquals(4, screen.menuIndex);
		screen.keyPressed(-5);
		assertFalse(screen.running);
	}
}
