/*
 * These tests drive GameScreen through menu key presses and check the sound toggle, the help
 * dialog's scroll limits and the Back key. The last test calls DialogBox.show directly to check
 * how it breaks lines at '$' and at spaces.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest {
	@Test
	public void soundOnPlaysTrackZeroAndOffStopsIt() throws Exception {
		final GameScreen screen = Emulator.menu();
		screen.keyPressed(-2);
		screen.keyPressed(-2);
		screen.keyPressed(-5);
		assertEquals(3, screen.subState);
		screen.keyPressed(-5);
		assertTrue(screen.musicOn);
		assertEquals(Player.STARTED, screen.music.player.getState());
		screen.keyPressed(-2);
		screen.keyPressed(-5);
		assertFalse(screen.musicOn);
		// Turning sound off clears the player reference rather than leaving a stopped player.
		assertNull(screen.music.player);
		Emulator.stop(screen);
	}
	
	@Test
	public void helpTextScrollsFromOneToMaxScrollAndBackReturnsToHelp() throws Exception {
		final GameScreen screen = Emulator.menu();
		screen.keyPressed(-2);
		screen.keyPressed(-5);
		screen.keyPressed(-5);
		assertEquals(5, screen.subState);
		final DialogBox dialog = screen.dialog;
		assertEquals(1, dialog.scroll);
		assertTrue(dialog.maxScroll > 1);
		// Pressing two more times than maxScroll checks that scrolling clamps at both ends instead
		// of passing them.
		for (int i = 0; i < dialog.maxScroll + 2; ++i) {
			screen.keyPressed(-2);
		}
		assertEquals(dialog.maxScroll, dialog.scroll);
		for (int i = 0; i < dialog.maxScroll + 2; ++i) {
			screen.keyPressed(-1);
		}
		assertEquals(1, dialog.scroll);
		screen.keyPressed(-7);
		assertEquals(2, screen.subState);
		screen.keyPressed(-2);
		screen.keyPressed(-5);
		assertEquals(1, screen.dialog.maxScroll);
		Emulator.stop(screen);
	}
	
	@Test
	public void dialogEndsLinesAtDollarWrapsAtSpacesAndScrollsToTheLastFullBox() throws Exception {
		Emulator.start();
		final Font font = Font.getFont(64, 1, 8);
		// This is the number of lines that fit in 320 minus the 40 and 30 margins: a 20-pixel font
		// gives 250 / 20 = 12.
		final int rows = (320 - 40 - 30) / font.getHeight();
		String text = "a few words that together are wider than the box is, so they wrap$";
		for (int i = 0; i < rows; ++i) {
			text += i + "$";
		}
		final DialogBox dialog = new DialogBox();
		dialog.show(text, font, 240, 320, 40, 30, 25, 23);
		// Each number ends with '$' and takes one line, so every line beyond those comes from
		// wrapping the sentence.
		final int wrapped = dialog.lines.size() - rows;
		assertTrue(wrapped > 1);
		String first = "";
		for (int i = 0; i < wrapped; ++i) {
			assertTrue(font.stringWidth((String) dialog.lines.elementAt(i)) <= 240 - 25 - 23);
			// Joining the pieces with single spaces must rebuild the sentence, so wrapping breaks
			// only at spaces and drops them.
			first += (i > 0 ? " " : "") + dialog.lines.elementAt(i);
		}
		assertEquals("a few words that together are wider than the box is, so they wrap", first);
		// The last line is the last number, so the trailing '$' adds no empty line.
		assertEquals(String.valueOf(rows - 1), dialog.lines.lastElement());
		// Scroll starts at 1, and with wrapped + rows lines the last position that still shows a
		// full box of rows is wrapped + 1.
		assertEquals(wrapped + 1, dialog.maxScroll);
	}
}
