/*
 * Splits text into wrapped lines for a box inset from the screen edges and draws a window of them.
 * show measures words with the given font, fills lines, sets maxScroll and calls scrollTo(1); draw
 * paints the box and as many lines as its height holds.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of text lines over the screen. '$' ends a line and a line wider than the box wraps at
 * spaces. scroll counts from 1: the box shows from line scroll.
 */
public final class DialogBox {
	int scroll;
	int maxScroll;
	Vector lines = new Vector();
	Font font;
	int x;
	int y;
	int width;
	int height;
	
	public final void show(final String text, final Font font, final int screenWidth, final int screenHeight, final int top, final int bottom, final int left, final int right) {
		this.font = font;
		this.x = left;
		this.y = top;
		this.width = screenWidth - left - right;
		this.height = screenHeight - top - bottom;
		int start = 0;
		// Each '$' closes one line; text after the last '$' makes no line, and "$$" gives an empty
		// one.
		for (int end = text.indexOf('$'); end != -1; end = text.indexOf('$', start)) {
			String line = "";
			int from = start;
			while (from < end) {
				int space = text.indexOf(' ', from);
				if (space == -1 || space > end) {
					space = end;
				}
				final String word = text.substring(from, space);
				// A word goes to a new line only when the line already holds one, so a word wider
				// than the box still stands alone.
				if (line.length() > 0 && font.stringWidth(line + " " + word) > this.width - 4) {
					this.lines.addElement(line);
					line = word;
				} else {
					line = line.length() > 0 ? line + " " + word : word;
				}
				from = space + 1;
			}
			this.lines.addElement(line);
			start = end + 1;
		}
		// Lines past the rows that fit, plus one: 10 lines in a box 5 rows high give 6.
		this.maxScroll = Math.max(1, this.lines.size() - this.height / font.getHeight() + 1);
		this.scrollTo(1);
	}
	
	public final void scrollTo(final int scroll) {
		this.scroll = scroll;
	}
	
	public final void draw(final Graphics graphics) {
		graphics.setColor(0, 0, 64);
		graphics.fillRect(this.x, this.y, this.width, this.height);
		graphics.setColor(255, 255, 255);
		graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
		graphics.setFont(this.font);
		final int rows = this.height / this.font.getHeight();
		for (int i = 0; i < rows && this.scroll - 1 + i < this.lines.size(); ++i) {
			graphics.drawString((String) this.lines.elementAt(this.scroll - 1 + i), this.x + 2, this.y + i * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
