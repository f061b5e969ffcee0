/*
 * Runs one level on a 10 by 11 grid kept in two byte arrays, blocks and items, indexed y * W + x.
 * loadLevel allocates them and initBoard clears them; setLevel must come before clear, which reads
 * its counts and time limit, and step deals the piece. handleKey moves, turns or places the piece
 * or works the menu. place colours cells, then removeGroup, removeBlock, activate and explode call
 * one another to clear blocks, score and release elves. When the elves reach 0 or the clock runs
 * out, the result is saved and the GameScreen is sent to another screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The level: a grid of cells, each with a block (0 none, 1..4 its colour) and a map item, the
 * active piece at the cursor, the clock, the elves to release, the energy and the in-game menu.
 */
public final class GameBoard {
	/**
	 * Cell c lies at x = c % W, y = c / W; (5, 5) is 55.
	 */
	static final int W = 10;
	static final int H = 11;
	/**
	 * Pixels per cell: the grid takes 240 by 264, and the status lines sit below it.
	 */
	static final int SIZE = 24;
	// Map items. Blocks may cover FLOWER..ENERGY; a bubble is STONE + its colour.
	static final int FLOWER = 1;
	static final int JAR = 2;
	static final int BOMB = 3;
	static final int ENERGY = 4;
	static final int LEAF = 5;
	static final int PEG = 6;
	static final int IRON = 7;
	static final int STONE = 8;
	/**
	 * One mark per item code, 0 blank; draw caps the index at STONE + 1, so every bubble shows the
	 * last mark.
	 */
	static final String MARKS = " FJBELPISO";
	/**
	 * Block colour n uses entry n - 1; a bubble with code STONE + n uses the same entry.
	 */
	static final int[] COLOURS = { 0xE02020, 0x20C020, 0x3060FF, 0xF0E020 };
	// Piece shapes: 2 in a line, 3 in a line, 3 in an L, then the special items bomb and flame block.
	static final int[][] SHAPE_X = { { 0, 1 }, { -1, 0, 1 }, { 0, 1, 0 }, { 0 }, { 0, 1, 0, 1 } };
	static final int[][] SHAPE_Y = { { 0, 0 }, { 0, 0, 0 }, { 0, 0, -1 }, { 0 }, { 0, 0, 1, 1 } };
	/**
	 * The two special kinds double as rows of SHAPE_X and SHAPE_Y.
	 */
	static final int SPECIAL_BOMB = 3;
	static final int SPECIAL_FLAME = 4;
	static final String[] MENU = { "Resume", "Bomb", "Flame", "Main menu" };
	GameScreen app;
	byte[] blocks;
	byte[] items;
	int cursorX;
	int cursorY;
	/**
	 * May be the shared SHAPE rows themselves, so the code here swaps these arrays and never
	 * writes into them.
	 */
	int[] pieceX;
	int[] pieceY;
	int pieceColour;
	/**
	 * 0 for an ordinary piece, else SPECIAL_BOMB or SPECIAL_FLAME.
	 */
	int special;
	/**
	 * The ordinary piece set aside while a special is held, given back on cancel.
	 */
	int[] normalX;
	int[] normalY;
	/**
	 * Items to spawn, indexed by item code; the last entry stands for bubbles.
	 */
	int[] counts;
	/**
	 * Both in ticks; draw shows timeLeft divided by 20, rounded up.
	 */
	int timeLimit;
	int timeLeft;
	int elves;
	int energy;
	boolean clock;
	boolean menuOpen;
	int menuIndex;
	
	public GameBoard(final GameScreen app) {
		this.app = app;
	}
	
	/**
	 * Must run before initBoard, which writes into these arrays.
	 */
	public final void loadLevel() {
		this.blocks = new byte[W * H];
		this.items = new byte[W * H];
	}
	
	public final void initBoard() {
		for (int c = 0; c < W * H; ++c) {
			this.blocks[c] = 0;
			this.items[c] = 0;
		}
		this.cursorX = W / 2;
		this.cursorY = H / 2;
		this.energy = 0;
		this.menuOpen = false;
	}
	
	/**
	 * How many of each map item level n holds, by item, the last entry for bubbles, and its time
	 * limit in frames.
	 */
	public final void setLevel(final int n) {
		// Levels past 10 play as level 10.
		final int k = Math.min(n, 10);
		// Level 1: 3 flowers, 2 jars, 1 bomb, 2 energy, 2 leaves, 2 pegs, no iron, 1 stone, 2
		// bubbles.
		this.counts = new int[] { 0, 2 + k, 2, 1, 2, 2, 2, k / 2, k, 2 };
		// Level 1 gets 125 * 20 = 2500 ticks, level 10 and above 1600.
		this.timeLimit = (130 - 5 * k) * 20;
	}
	
	public final void step() {
		// nextRandom(3) chooses the shape and 1 + nextRandom(4) the colour, which COLOURS reads at
		// colour - 1; fit keeps the new piece on the board.
		final int shape = this.app.nextRandom(3);
		this.pieceX = SHAPE_X[shape];
		this.pieceY = SHAPE_Y[shape];
		this.pieceColour = 1 + this.app.nextRandom(4);
		this.fit();
	}
	
	public final void spawn(final int n) {
		// Runs to counts.length - 1, so the last entry, bubbles, is spawned too.
		for (int item = FLOWER; item < this.counts.length; ++item) {
			for (int i = 0; i < this.counts[item]; ++i) {
				int c;
				do {
					// Retries until a cell with no item turns up; at most 38 items go on 110
					// cells, so one always does.
					c = this.app.nextRandom(W * H);
				} while (this.items[c] != 0);
				// A bubble becomes STONE + 1 + nextRandom(4), carrying its colour above STONE.
				this.items[c] = (byte) (item > STONE ? STONE + 1 + this.app.nextRandom(4) : item);
			}
		}
	}
	
	public final void clear(final int n) {
		// One elf per flower, and the full time limit.
		this.elves = this.counts[FLOWER];
		this.timeLeft = this.timeLimit;
	}
	
	public final void restoreLevel() {
		// Reads the saved cells, time, elves and energy into the arrays loadLevel made, then deals
		// a fresh piece, which the save does not hold.
		new SaveGame(this.app).loadBoard(this);
		this.step();
	}
	
	public final void startLevel() {
		this.clock = true;
	}
	
	public final void tick() {
		// Counts down only while the clock runs, the menu is shut and time remains; reaching 0
		// with no elves left does nothing here.
		if (this.clock && !this.menuOpen && this.timeLeft > 0 && --this.timeLeft == 0 && this.elves > 0) {
			this.gameOver();
		}
	}
	
	public final void handleKey(final int key) {
		if (this.menuOpen) {
			// Up wraps: (0 + 3) % 4 is 3, the last entry.
			if (key == Canvas.KEY_NUM2 || key == 1) {
				this.menuIndex = (this.menuIndex + 3) % 4;
			} else if (key == Canvas.KEY_NUM8 || key == 2) {
				this.menuIndex = (this.menuIndex + 1) % 4;
			} else if (key == Canvas.KEY_NUM5 || key == 5) {
				this.pick();
			} else if (key == 6 || key == 7) {
				this.menuOpen = false;
			}
		} else if (key == Canvas.KEY_NUM2 || key == 1) {
			this.move(0, -1);
		} else if (key == Canvas.KEY_NUM8 || key == 2) {
			this.move(0, 1);
		} else if (key == Canvas.KEY_NUM4 || key == 3) {
			this.move(-1, 0);
		} else if (key == Canvas.KEY_NUM6 || key == 4) {
			this.move(1, 0);
		} else if (key == Canvas.KEY_NUM5 || key == 5) {
			this.place();
		} else if (key == Canvas.KEY_POUND) {
			// Turns a quarter: (x, y) becomes (-y, x), so the flat pair {0, 1}, {0, 0} stands up
			// as {0, 0}, {0, 1}.
			final int[] x = new int[this.pieceX.length];
			for (int i = 0; i < x.length; ++i) {
				x[i] = -this.pieceY[i];
			}
			this.pieceY = this.pieceX;
			this.pieceX = x;
			this.fit();
		} else if (key == 7) {
			this.menuOpen = true;
			this.menuIndex = 0;
		} else if (key == 6 && this.special != 0) {
			this.energy = 100;
			this.special = 0;
			this.pieceX = this.normalX;
			this.pieceY = this.normalY;
			this.fit();
		}
	}
	
	private void pick() {
		if (this.menuIndex == 0) {
			this.menuOpen = false;
		} else if (this.menuIndex == 3) {
			// levelVariant 1 makes the save also write the board, so the level can be brought
			// back.
			this.app.levelVariant = 1;
			new SaveGame(this.app).save();
			this.app.setScreen(0);
			this.app.subState = 0;
			this.app.reloadScreen();
		} else if (this.energy == 100) {
			this.energy = 0;
			this.normalX = this.pieceX;
			this.normalY = this.pieceY;
			this.special = this.menuIndex == 1 ? SPECIAL_BOMB : SPECIAL_FLAME;
			this.pieceX = SHAPE_X[this.special];
			this.pieceY = SHAPE_Y[this.special];
			this.menuOpen = false;
			this.fit();
		}
	}
	
	private boolean onBoard() {
		for (int i = 0; i < this.pieceX.length; ++i) {
			final int x = this.cursorX + this.pieceX[i];
			final int y = this.cursorY + this.pieceY[i];
			if (x < 0 || x >= W || y < 0 || y >= H) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Brings the cursor in from the edge when the piece sticks out. Every shape fits around a
	 * cursor one cell from the edges.
	 */
	private void fit() {
		if (!this.onBoard()) {
			// A 3-cell line at (9, 4) sticks out right and moves to (8, 4).
			this.cursorX = Math.max(1, Math.min(W - 2, this.cursorX));
			this.cursorY = Math.max(1, Math.min(H - 2, this.cursorY));
		}
	}
	
	private void move(final int dx, final int dy) {
		this.cursorX += dx;
		this.cursorY += dy;
		// A step that would push the piece off the grid is undone, so the cursor stays where the
		// piece fits.
		if (!this.onBoard()) {
			this.cursorX -= dx;
			this.cursorY -= dy;
		}
	}
	
	/**
	 * Returns the cell next to c in direction d (up, down, left, right), or -1 off the board.
	 */
	private static int neighbour(final int c, final int d) {
		// Directions 0 up, 1 down, 2 left, 3 right; checking x and y apart keeps 50 from finding
		// 49 to its left.
		final int x = c % W + (d == 2 ? -1 : d == 3 ? 1 : 0);
		final int y = c / W + (d == 0 ? -1 : d == 1 ? 1 : 0);
		return x < 0 || x >= W || y < 0 || y >= H ? -1 : y * W + x;
	}
	
	private void place() {
		final int[] cells = new int[this.pieceX.length];
		for (int i = 0; i < cells.length; ++i) {
			// Every cell is checked before any change, so a refused piece leaves the board as it
			// was.
			final int c = cells[i] = (this.cursorY + this.pieceY[i]) * W + this.cursorX + this.pieceX[i];
			// Iron refuses everything, stone refuses flame, and an ordinary piece needs no block
			// and no item from LEAF up; a bomb may land on blocks.
			if (this.items[c] == IRON || this.special == SPECIAL_FLAME && this.items[c] == STONE || this.special == 0 && (this.blocks[c] != 0 || this.items[c] >= LEAF)) {
				return;
			}
		}
		if (this.special == SPECIAL_BOMB) {
			// The bomb shape has one cell.
			this.explode(cells[0]);
		} else if (this.special == SPECIAL_FLAME) {
			for (int i = 0; i < cells.length; ++i) {
				this.removeBlock(cells[i]);
			}
		} else {
			for (int i = 0; i < cells.length; ++i) {
				this.blocks[cells[i]] = (byte) this.pieceColour;
				// A bubble beside the cell gives it the bubble's colour; with several, the last in
				// up, down, left, right order wins.
				for (int d = 0; d < 4; ++d) {
					final int n = neighbour(cells[i], d);
					if (n != -1 && this.items[n] > STONE) {
						this.blocks[cells[i]] = (byte) (this.items[n] - STONE);
					}
				}
			}
			for (int i = 0; i < cells.length; ++i) {
				// An earlier removal in this loop may have emptied this cell, and removeGroup must
				// start on a block.
				if (this.blocks[cells[i]] != 0) {
					this.removeGroup(cells[i]);
				}
			}
		}
		this.special = 0;
		this.step();
		if (this.elves == 0) {
			this.levelPassed();
		}
	}
	
	/**
	 * Removes the same-colour group joined to the block at start when it covers 2 or more flowers
	 * or touches 2 or more leaves.
	 */
	private void removeGroup(final int start) {
		// Depth-first fill over same-coloured blocks; a cell is marked before it is pushed, so
		// each is pushed once and W * H slots suffice.
		final boolean[] group = new boolean[W * H];
		final int[] stack = new int[W * H];
		int top = 0;
		stack[top++] = start;
		group[start] = true;
		while (top > 0) {
			final int c = stack[--top];
			for (int d = 0; d < 4; ++d) {
				final int n = neighbour(c, d);
				// Needs a block at start: from an empty cell the fill would spread over the empty
				// cells.
				if (n != -1 && !group[n] && this.blocks[n] == this.blocks[start]) {
					group[n] = true;
					stack[top++] = n;
				}
			}
		}
		int flowers = 0;
		int leaves = 0;
		for (int c = 0; c < W * H; ++c) {
			if (group[c] && this.items[c] == FLOWER) {
				++flowers;
			}
			// A leaf counts once, however many group cells touch it; leaves are never removed
			// here.
			for (int d = 0; d < 4 && this.items[c] == LEAF; ++d) {
				final int n = neighbour(c, d);
				if (n != -1 && group[n]) {
					++leaves;
					break;
				}
			}
		}
		if (flowers >= 2 || leaves >= 2) {
			for (int c = 0; c < W * H; ++c) {
				if (group[c]) {
					this.removeBlock(c);
				}
			}
		}
	}
	
	private void removeBlock(final int c) {
		// An empty cell scores nothing, which also ends chains of blasts at cells already cleared.
		if (this.blocks[c] != 0) {
			this.blocks[c] = 0;
			this.app.currentScore += 10;
			for (int d = 0; d < 4; ++d) {
				final int n = neighbour(c, d);
				// Every peg beside the removed block goes, in all four directions.
				if (n != -1 && this.items[n] == PEG) {
					this.items[n] = 0;
				}
			}
			// Then the item the block covered takes effect, which may start a blast and further
			// removals.
			this.activate(c);
		}
	}
	
	/**
	 * A flower, coin jar, bomb or energy item on c takes effect and is gone.
	 */
	private void activate(final int c) {
		final int item = this.items[c];
		// Items from LEAF up are left alone; clearing the item before its effect keeps a bomb from
		// firing twice.
		if (item >= FLOWER && item <= ENERGY) {
			this.items[c] = 0;
			if (item == FLOWER) {
				--this.elves;
				this.app.currentScore += 50;
			} else if (item == JAR) {
				this.app.currentScore += 100;
			} else if (item == BOMB) {
				this.explode(c);
			} else {
				// Each energy item adds 25, capped at 100.
				this.energy = Math.min(100, this.energy + 25);
			}
		}
	}
	
	private void explode(final int centre) {
		// The 3 by 3 square around centre, clipped at the grid edges.
		for (int y = centre / W - 1; y <= centre / W + 1; ++y) {
			for (int x = centre % W - 1; x <= centre % W + 1; ++x) {
				if (x >= 0 && x < W && y >= 0 && y < H) {
					final int c = y * W + x;
					if (this.blocks[c] != 0) {
						this.removeBlock(c);
					} else if (this.items[c] >= LEAF && this.items[c] != IRON) {
						this.items[c] = 0;
					} else {
						this.activate(c);
					}
				}
			}
		}
	}
	
	private void levelPassed() {
		if (this.app.musicOn) {
			this.app.playMusic(3);
		}
		++this.app.selectedLevel;
		// levelVariant 0 keeps the board out of the save.
		this.app.levelVariant = 0;
		new SaveGame(this.app).save();
		this.app.tick = 0;
		this.app.setScreen(1);
		this.app.reloadScreen();
	}
	
	private void gameOver() {
		if (this.app.musicOn) {
			this.app.playMusic(4);
		}
		// The score goes in at its place, highest first, and pushes the lower ones down.
		int score = this.app.currentScore;
		// 250 into 500, 300, 200, 100, 50, 0 gives 500, 300, 250, 200, 100, 50; an equal score
		// goes below the one it ties.
		for (int i = 0; i < this.app.rankScores.length; ++i) {
			if (score > this.app.rankScores[i]) {
				final int lower = this.app.rankScores[i];
				this.app.rankScores[i] = score;
				score = lower;
			}
		}
		// Play restarts at level 1 and the board is not saved.
		this.app.selectedLevel = 1;
		this.app.levelVariant = 0;
		new SaveGame(this.app).save();
		this.app.tick = 0;
		this.app.bonusTicks = 0;
		this.app.setScreen(6);
		this.app.reloadScreen();
	}
	
	public final void draw(final Graphics graphics) {
		graphics.setFont(this.app.smallFont);
		for (int c = 0; c < W * H; ++c) {
			final int x = c % W * SIZE;
			final int y = c / W * SIZE;
			graphics.setColor(0x404040);
			graphics.drawRect(x, y, SIZE - 1, SIZE - 1);
			if (this.blocks[c] != 0) {
				graphics.setColor(COLOURS[this.blocks[c] - 1]);
				graphics.fillRect(x + 1, y + 1, SIZE - 2, SIZE - 2);
			}
			final int item = this.items[c];
			if (item != 0) {
				// Bubbles show in their own colour; other marks are black over a block and white
				// on empty cells.
				graphics.setColor(item > STONE ? COLOURS[item - STONE - 1] : this.blocks[c] != 0 ? 0 : 0xFFFFFF);
				graphics.drawChar(MARKS.charAt(Math.min(item, STONE + 1)), x + SIZE / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
			}
		}
		for (int i = 0; i < this.pieceX.length; ++i) {
			final int x = (this.cursorX + this.pieceX[i]) * SIZE;
			final int y = (this.cursorY + this.pieceY[i]) * SIZE;
			// Drawn as a small square in its colour, or white for a special, inside a white
			// outline.
			graphics.setColor(this.special == 0 ? COLOURS[this.pieceColour - 1] : 0xFFFFFF);
			graphics.fillRect(x + 6, y + 6, SIZE - 12, SIZE - 12);
			graphics.setColor(0xFFFFFF);
			graphics.drawRect(x + 2, y + 2, SIZE - 5, SIZE - 5);
		}
		final int line = this.app.smallFont.getHeight();
		graphics.drawString("Level " + this.app.selectedLevel + "  Score " + this.app.currentScore, 4, H * SIZE + 4, Graphics.TOP | Graphics.LEFT);
		// Rounds up: 2500 ticks show 125, 1 tick shows 1.
		graphics.drawString("Time " + (this.timeLeft + 19) / 20 + "  Elves " + this.elves + "  Energy " + this.energy, 4, H * SIZE + 4 + line, Graphics.TOP | Graphics.LEFT);
		if (this.menuOpen) {
			graphics.setColor(0x000040);
			// The menu box grows with the font: four rows plus 16 pixels.
			graphics.fillRect(60, 90, 120, 4 * line + 16);
			graphics.setColor(0xFFFFFF);
			graphics.drawRect(60, 90, 119, 4 * line + 15);
			for (int i = 0; i < MENU.length; ++i) {
				graphics.drawString((i == this.menuIndex ? "> " : "  ") + MENU[i], 70, 98 + i * line, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
