/*
 * Each test opens the emulated menu, presses key -5 twice to reach screen 1, stops the emulator,
 * then paints into an off-screen 240x320 image and reads pixels back. The first test checks that
 * the loaded animation has two frames and two images and that the sprite colour alternates as
 * frames advance. The second test finds where white label pixels land in the bottom rows.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LoadingTest {
	@Test
	public void loadingScreenRunsTheSpiritAnimationFromItsFile() throws Exception {
		final GameScreen screen = Emulator.menu();
		screen.keyPressed(-5);
		screen.keyPressed(-5);
		Emulator.stop(screen);
		assertEquals(1, screen.screenId);
		assertEquals(2, screen.animData.count);
		assertEquals(2, screen.adImages.length);
		final Image image = Image.createImage(240, 320);
		final int[] pixel = new int[1];
		// Each paint is expected to advance the frame by one, wrapping at 4: paint 1 gives frame 1
		// and paint 4 gives frame 0.
		for (int i = 1; i <= 4; ++i) {
			screen.paint(image.getGraphics());
			final int frame = screen.animation.frame;
			assertEquals(i % 4, frame);
			// The sampled point follows the tick and the frame's vertical offset: with tick 2 and
			// frameY 0 it reads (60, 190).
			image.getRGB(pixel, 0, 1, 36 + screen.tick * 8 + 8, 182 + screen.animData.frameY[frame] + 8, 1, 1);
			assertEquals(frame % 2 == 0 ? 0x78DCFF : 0xFFFFA0, pixel[0] & 0xFFFFFF);
		}
	}
	
	@Test
	public void loadingLabelSitsAtTheRightEdge() throws Exception {
		final GameScreen screen = Emulator.menu();
		screen.keyPressed(-5);
		screen.keyPressed(-5);
		Emulator.stop(screen);
		final Image image = Image.createImage(240, 320);
		// A new Graphics draws in black by default, so this blanks the image and only drawn white
		// pixels can match below.
		image.getGraphics().fillRect(0, 0, 240, 320);
		screen.paint(image.getGraphics());
		final int width = screen.largeFont.stringWidth("LOADING...");
		final int height = screen.largeFont.getHeight();
		final int[] row = new int[240];
		int left = 240;
		int right = -1;
		for (int y = 320 - height; y < 320; ++y) {
			image.getRGB(row, 0, 240, 0, y, 240, 1);
			for (int x = 0; x < 240; ++x) {
				if ((row[x] & 0xFFFFFF) == 0xFFFFFF) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		// With a label 80 pixels wide, the leftmost white pixel must be at x 160 or more and the
		// rightmost at x 220 or more.
		assertTrue(left >= 240 - width);
		assertTrue(right >= 240 - width / 4);
	}
}
