/*
 * Runs the whole game on one Canvas. A thread started in the constructor wakes about every 50 ms,
 * advances the timers of the current screen and calls repaint. Key events and that loop move
 * between screens by calling setScreen and then reloadScreen, which drops the previous screen's
 * images and loads the new ones. The flow goes from the logo splash (3) to the music choice (4),
 * the title (5) and the menu (0). From the menu, the loading screen (1) builds a GameBoard over 25
 * ticks and hands off to gameplay (2), which delegates keys, ticks and drawing to the board; after
 * gameplay comes the game-over scroll (6). Every screen shares the tick counter, so most
 * transitions reset it to 0.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {
	/**
	 * Frame counter shared by every screen and read by both run and paint; its meaning depends on
	 * screenId, e.g. logo timing on screen 3, loading step on 1, scroll offset on 6.
	 */
	int tick;
	/**
	 * Counts the passes during which the game-over scroll holds at tick 39; it is capped at 20 and
	 * reset together with tick.
	 */
	int bonusTicks;
	Thread thread;
	boolean running;
	/**
	 * While false, paint draws nothing; reloadScreen clears it before swapping images and sets it
	 * again afterwards.
	 */
	boolean loaded;
	Font largeFont;
	Font smallFont;
	GameBoard board;
	GameMain app;
	public Random random;
	ObjectPool pool;
	int currentScore;
	/**
	 * Six scores, one per row of the rank table drawn in menu subState 4.
	 */
	int[] rankScores;
	/**
	 * Current screen: 0 menu, 1 loading, 2 gameplay, 3 logo splash, 4 music choice, 5 title, 6
	 * game over.
	 */
	int screenId;
	int selectedLevel;
	/**
	 * Menu page inside screen 0: 0 main list, 1 new/continue, 2 help/about, 3 music on/off, 4 rank
	 * table, 5 scrolling text dialog.
	 */
	int subState;
	/**
	 * Cursor row on the current menu page, and the page's return position when it is left; the
	 * loading step in run also reads it.
	 */
	int menuIndex;
	DialogBox dialog;
	boolean highlightRank;
	/**
	 * Cursor on the music choice screen: 0 music on, 1 music off.
	 */
	int choice;
	int musicTrack;
	boolean musicOn;
	/**
	 * Direction flag for the music-choice bobbing: while true, tick counts up to 4; while false,
	 * it counts down to 0.
	 */
	boolean animating;
	MusicPlayer music = new MusicPlayer();
	static Image splashImage;
	Image[] titleLogos;
	Image[] musicIcons;
	Image titleImage;
	Image backImage;
	Image endImage;
	Image anyKeyImage;
	Image menuBackground;
	Image cursorImage;
	Image[] playButtons;
	Image[] frameImages;
	Image[] digitImages;
	Image hpLabel;
	Image rankImage;
	AnimationData animData;
	Image[] adImages;
	SpriteAnimation animation;
	/**
	 * When this is 1 and menuIndex is 1, the loading sequence restores a level instead of building
	 * one.
	 */
	int levelVariant;
	
	public GameScreen(final GameMain app) {
		this.rankScores = new int[6];
		this.pool = new ObjectPool('b', 30);
		this.running = true;
		this.loaded = true;
		this.largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.app = app;
		(this.thread = new Thread(this)).start();
		this.tick = 0;
		this.bonusTicks = 0;
		this.setFullScreenMode(true);
		this.random = new Random(System.currentTimeMillis());
		this.setScreen(3);
		this.reloadScreen();
		// Reads saved data at startup, but only when SaveGame reports that some exists.
		final SaveGame saveGame = new SaveGame(this);
		if (saveGame.canLoad()) {
			saveGame.load();
		}
		try {
			// If the image can't be created, the exception is swallowed and splashImage stays
			// null.
			GameScreen.splashImage = Image.createImage("/f.png");
		} catch (Exception ex) {}
	}
	
	/**
	 * Loads /musicN.mid for the given track. Tracks 3 and 4 go to play(false) and all other tracks
	 * to play(true); the menu uses track 0 and gameplay uses track 1 or 2.
	 */
	public final void playMusic(final int track) {
		this.music.load("/music" + track + ".mid");
		if (track == 4 || track == 3) {
			this.music.play(false);
		} else {
			this.music.play(true);
		}
	}
	
	/**
	 * Loads the rank table images: frames f0..f9, the hp label, the rank title and digits h0..h9.
	 * They live outside reloadScreen's set and are freed only by releaseRankImages.
	 */
	private void loadRankImages() {
		this.frameImages = new Image[10];
		for (int i = 0; i < this.frameImages.length; ++i) {
			this.frameImages[i] = loadImage("/menu/f" + i + ".png");
		}
		this.hpLabel = loadImage("/menu/mhp.png");
		this.rankImage = loadImage("/menu/rank.png");
		this.digitImages = new Image[10];
		for (int i = 0; i < this.digitImages.length; ++i) {
			this.digitImages[i] = loadImage("/menu/h" + i + ".png");
		}
	}
	
	/**
	 * Called when leaving the rank table with key 7, so the twenty-odd images are not kept while
	 * the other menu pages are shown.
	 */
	private void releaseRankImages() {
		this.digitImages = null;
		this.frameImages = null;
		this.hpLabel = null;
		this.rankImage = null;
		System.gc();
	}
	
	/**
	 * Frees every screen's images and then loads only those the current screenId draws. Screens 2
	 * and any unlisted id load nothing here. Call it after setScreen, or the images won't match
	 * the screen paint draws.
	 */
	public final void reloadScreen() {
		loaded = false;
		releaseScreenImages();

		switch (screenId) {
			case 0: {
				menuBackground = loadImage("/menu/menu_back.png");
				cursorImage = loadImage("/menu/bf_i.png");
				playButtons = new Image[4];
				for (int i = 0; i < 4; ++i) {
					playButtons[i] = loadImage("/menu/play" + i + ".png");
				}
				break;
			}
			case 1: {
				// The loading screen reads spirit.ani through the pool. It then loads one image
				// per frame name the file lists and builds the progress sprite from them.
				this.animData = new AnimationData();
				this.animData.load(this.pool.read("spirit.ani"));
				this.adImages = new Image[this.animData.count];
				for (int i = 0; i < this.animData.count; ++i) {
					this.adImages[i] = loadImage("/ad/" + this.animData.names[i]);
				}
				this.animation = new SpriteAnimation(this.animData, this.adImages, 0);
				break;
			}
			case 3: {
				this.titleLogos = new Image[2];
				for (int i = 0; i < 2; ++i) {
					this.titleLogos[i] = loadImage("/title/log_" + i + ".png");
				}
				break;
			}
			case 4: {
				this.musicIcons = new Image[3];
				for (int i = 0; i < 3; ++i) {
					this.musicIcons[i] = loadImage("/title/music_" + i + ".png");
				}
				break;
			}
			case 5: {
				this.titleImage = loadImage("/menu/title.png");
				break;
			}
			case 6: {
				this.backImage = loadImage("/menu/GO_back.png");
				this.endImage = loadImage("/menu/GO_end.png");
				this.anyKeyImage = loadImage("/menu/GO_anykey.png");
				break;
			}
		}

		loaded = true;
	}
	
	private void releaseScreenImages() {
		this.titleLogos = null;
		this.musicIcons = null;
		this.titleImage = null;

		this.backImage = null;
		this.endImage = null;
		this.anyKeyImage = null;

		this.menuBackground = null;
		this.cursorImage = null;
		this.playButtons = null;

		this.animData = null;
		this.adImages = null;
		this.animation = null;

		// Clearing the pool here also drops the animation data read for the loading screen.
		this.pool.clear();
		System.gc();
	}
	
	public final void setScreen(final int screenId) {
		this.screenId = screenId;
	}
	
	/**
	 * Returns null when createImage fails, after printing the path. Callers get no exception, so a
	 * missing file shows up only as a null image.
	 */
	public static Image loadImage(final String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception ex) {
			System.out.println(path);
			System.out.println("an");
		}
		return image;
	}
	
	public final void keyRepeated(final int keyCode) {
		// Only direction keys repeat, so holding select or back never fires the same action twice.
		// Math.abs makes negative key codes match the small positive values tested below.
		final int key = Math.abs(keyCode);
		if (key == KEY_NUM2 || key == 1 || key == KEY_NUM4 || key == 3 || key == KEY_NUM8 || key == 2 || key == KEY_NUM6 || key == 4) {
			this.keyPressed(key);
		}
	}
	
	public final void keyPressed(int key) {
		// Every branch below uses the same convention: 2, 4, 1 or 3 moves back; 8, 6, 2 or 4 moves
		// forward; 5 selects; 7 goes back a page.
		key = Math.abs(key);
		switch (this.screenId) {
			case 0: {
				switch (this.subState) {
					case 1: {
						if (key == KEY_NUM2 || key == 1 || key == KEY_NUM4 || key == 3) {
							// Two-entry lists wrap, so moving back from entry 0 lands on entry 1
							// and moving forward from 1 lands on 0.
							if (this.menuIndex > 0) {
								--this.menuIndex;
							} else {
								this.menuIndex = 1;
							}
						} else if (key == KEY_NUM8 || key == 2 || key == KEY_NUM6 || key == 4) {
							if (this.menuIndex < 1) {
								++this.menuIndex;
							} else {
								this.menuIndex = 0;
							}
						} else if (key == 7) {
							// menuIndex is not restored here, so the main list cursor keeps
							// whichever row (0 or 1) was selected.
							this.subState = 0;
						} else if (key == KEY_NUM5 || key == 5) {
							switch (this.menuIndex) {
								case 0: {
									// A new game starts at level 1 with score 0. menuIndex stays
									// 0, which leads the loading sequence down its build path.
									this.selectedLevel = 1;
									this.currentScore = 0;
									this.setScreen(1);
									this.reloadScreen();
									return;
								}
								case 1: {
									// Continue does nothing when no save exists. Otherwise the
									// saved data is loaded, and the loading screen runs with
									// menuIndex 1, which together with levelVariant 1 selects
									// restoreLevel.
									final SaveGame saveGame = new SaveGame(this);
									if (saveGame.canLoad()) {
										saveGame.load();
										this.setScreen(1);
										this.reloadScreen();
									}
								}
							}
						}
						break;
					}
					case 4: {
						if (key == 7) {
							this.subState = 0;
							// Leaving the rank table puts the main cursor back on row 3, the entry
							// that opened it.
							this.menuIndex = 3;
							this.releaseRankImages();
						}
						break;
					}
					case 3: {
						if (key == KEY_NUM2 || key == 1 || key == KEY_NUM4 || key == 3) {
							if (this.menuIndex > 0) {
								--this.menuIndex;
							} else {
								this.menuIndex = 1;
							}
						} else if (key == KEY_NUM8 || key == 2 || key == KEY_NUM6 || key == 4) {
							if (this.menuIndex < 1) {
								++this.menuIndex;
							} else {
								this.menuIndex = 0;
							}
						} else if (key == 7) {
							this.subState = 0;
							// Returning from the music page puts the main cursor back on row 2.
							this.menuIndex = 2;
						} else if (key == KEY_NUM5 || key == 5) {
							// Entry 0 turns music on, starting track 0 only if it was off. Entry 1
							// stops it only if it was on, so repeated presses do nothing.
							if (this.menuIndex == 0) {
								if (!this.musicOn) {
									this.musicOn = true;
									this.playMusic(0);
								}
							} else if (this.musicOn) {
								this.musicOn = false;
								this.music.stop();
							}
						}
						break;
					}
					case 0: {
						// The main list has five rows, 0 to 4, and wraps at both ends.
						if (key == KEY_NUM2 || key == 1 || key == KEY_NUM4 || key == 3) {
							if (this.menuIndex > 0) {
								--this.menuIndex;
							} else {
								this.menuIndex = 4;
							}
						} else if (key == KEY_NUM8 || key == 2 || key == KEY_NUM6 || key == 4) {
							if (this.menuIndex < 4) {
								++this.menuIndex;
							} else {
								this.menuIndex = 0;
							}
						} else if (key == KEY_NUM5 || key == 5) {
							switch (this.menuIndex) {
								case 0: {
									this.subState = 1;
									break;
								}
								case 3: {
									// Saved data is reloaded before the rank table opens so that
									// rankScores are current. highlightRank false means no row is
									// underlined.
									final SaveGame saveGame = new SaveGame(this);
									if (saveGame.canLoad()) {
										saveGame.load();
									}
									this.subState = 4;
									this.highlightRank = false;
									this.loadRankImages();
									break;
								}
								case 2: {
									this.menuIndex = 0;
									this.subState = 3;
									break;
								}
								case 1: {
									this.menuIndex = 0;
									this.subState = 2;
									break;
								}
								case 4: {
									this.app.quit();
									break;
								}
							}
						}
						break;
					}
					case 2: {
						if (key == KEY_NUM2 || key == 1 || key == KEY_NUM4 || key == 3) {
							if (this.menuIndex > 0) {
								--this.menuIndex;
							} else {
								this.menuIndex = 1;
							}
						} else if (key == KEY_NUM8 || key == 2 || key == KEY_NUM6 || key == 4) {
							if (this.menuIndex < 1) {
								++this.menuIndex;
							} else {
								this.menuIndex = 0;
							}
						} else if (key == 7) {
							this.subState = 0;
							// Returning from help/about puts the main cursor back on row 1.
							this.menuIndex = 1;
						} else if (key == KEY_NUM5 || key == 5) {
							String s = "";
							switch (this.menuIndex) {
								case 1: {
									s = "About:$\u00a9 Example Publisher$Developed by Example Studio$";
									// Both entries open a DialogBox in subState 5 with the same
									// small font and fixed geometry on the 240x320 screen; key 7
									// there returns to this page.
									this.dialog = new DialogBox();
									this.dialog.show(s, this.smallFont, 240, 320, 40, 30, 25, 23);
									this.subState = 5;
									break;
								}
								case 0: {
									s = "By connecting blocks with the same color and at least 2 green flowers, you eliminate all the blocks connected with the same color.$The special items will be activated when the blocks that cover them are removed.$When all the elves are released, you will pass the level.$When the time is up and you still haven't released all the elves, the level is over and you have to restart from the beginning.$Controls:$Num 2/UP:Moves the cursor Up$Num 8/DOWN:Moves the cursor Down$Num 4/LEFT:Moves the cursor Left$Num 6/RIGHT:Moves the cursor Right$Num 5/SELECT: Place the active item$Num #/Select Turn the active item$Right Soft Key: Menu$Left Soft Key: Cancel$Special Items:$Use:$Special items will accumulate the energy, when the energy is completed charged, you can then use the items.$Bomb: All items next to the bomb will be blowup.$Flame Block: Place on any blocks have been placed, then flame block will remove the blocks covered.$Map Items:$Before the level begins, Map Items will be placed all over the map:$Here you can place all kind of blocks.$Flower: Flowers can be removed with the blocks and will release the elves inside them.$Coin jars: Jars can be removed with the blocks, and players will get extra bonus.$Bomb: Bombs will blow up all the items next to them.$Energy: Destroy the energy-Items and the energy will move to the player.$Items that can not be covered by blocks.$Leaves: As soon as you have connected 2 leaves all blocks between them will disappear.$Peg: When blocks are destroyed the pegs connected by blocks will also be removed.$Bubbles: Blocks next to bubbles will turn to their color to the one of the bubble.$Iron Blocks: Can not be removed.$Stone Blocks: Can only be destroyed by bombs.$";
									this.dialog = new DialogBox();
									this.dialog.show(s, this.smallFont, 240, 320, 40, 30, 25, 23);
									this.subState = 5;
									break;
								}
							}
						}
						break;
					}
					case 5: {
						if (key == KEY_NUM8 || key == 2 || key == KEY_NUM6 || key == 4) {
							// Scrolling stays between 1 and maxScroll. scrollTo is called even
							// when the value did not change at a limit.
							if (this.dialog.scroll < this.dialog.maxScroll) {
								++this.dialog.scroll;
							}
							this.dialog.scrollTo(this.dialog.scroll);
						} else if (key == KEY_NUM2 || key == 1 || key == KEY_NUM4 || key == 3) {
							if (this.dialog.scroll > 1) {
								--this.dialog.scroll;
							}
							this.dialog.scrollTo(this.dialog.scroll);
						} else if (key == 7) {
							this.subState = 2;
							this.dialog = null;
						}
						break;
					}
				}
				break;
			}
			case 2: {
				// During gameplay every key goes straight to the board.
				this.board.handleKey(key);
				break;
			}
			
			case 5: {
				// On the title screen any key opens the menu.
				this.setScreen(0);
				this.reloadScreen();
				break;
			}
			case 6: {
				// Keys are ignored until the game-over scroll has reached tick 58. Then the menu
				// reloads directly on the rank table with the last score underlined, and tick and
				// bonusTicks are reset for the next game over.
				if (this.tick == 58) {
					this.setScreen(0);
					this.subState = 4;
					this.highlightRank = true;
					this.reloadScreen();
					this.loadRankImages();
					final SaveGame saveGame = new SaveGame(this);
					if (saveGame.canLoad()) {
						saveGame.load();
					}
					this.tick = 0;
					this.bonusTicks = 0;
				}
				break;
			}
			case 4: {
				// Any of the four directions toggles between the two choices, since there are only
				// two.
				if (key == KEY_NUM2 || key == 1) {
					if (this.choice > 0) {
						--this.choice;
					} else {
						this.choice = 1;
					}
				} else if (key == KEY_NUM8 || key == 2) {
					if (this.choice < 1) {
						++this.choice;
					} else {
						this.choice = 0;
					}
				} else if (key == KEY_NUM4 || key == 3) {
					if (this.choice > 0) {
						--this.choice;
					} else {
						this.choice = 1;
					}
				} else if (key == KEY_NUM6 || key == 4) {
					if (this.choice < 1) {
						++this.choice;
					} else {
						this.choice = 0;
					}
				} else if (key == KEY_NUM5 || key == 5) {
					// Both choices go to the title screen and reset choice, tick and animating.
					// Choice 0 starts track 0 if music was off, and choice 1 only clears musicOn.
					if (this.choice == 0) {
						if (!this.musicOn) {
							this.musicOn = true;
							this.playMusic(0);
						}
						this.setScreen(5);
						this.reloadScreen();
						this.choice = 0;
						this.animating = false;
						this.tick = 0;
					} else if (this.choice == 1) {
						if (this.musicOn) {
							this.musicOn = false;
						}
						this.setScreen(5);
						this.reloadScreen();
						this.choice = 0;
						this.animating = false;
						this.tick = 0;
					}
				}
				break;
			}
		}
	}
	
	public final void keyReleased(final int keyCode) {
	}
	
	public final void paint(final Graphics graphics) {
		// Skipped while reloadScreen is swapping images, so a frame is never drawn with
		// half-loaded fields.
		if (this.loaded) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setFont(this.smallFont);
			switch (this.screenId) {
				case 0: {
					switch (this.subState) {
						case 0: {
							graphics.drawImage(this.menuBackground, 0, 0, 0);
							graphics.drawImage(this.playButtons[0], 80, 40, 0);
							// Cursor rows match the five main entries, 0 to 4, top to bottom.
							switch (this.menuIndex) {
								case 0: {
									graphics.drawImage(this.cursorImage, 42, 45, 0);
									break;
								}
								case 1: {
									graphics.drawImage(this.cursorImage, 42, 87, 0);
									break;
								}
								case 2: {
									graphics.drawImage(this.cursorImage, 42, 133, 0);
									break;
								}
								case 3: {
									graphics.drawImage(this.cursorImage, 42, 176, 0);
									break;
								}
								case 4: {
									graphics.drawImage(this.cursorImage, 42, 225, 0);
									break;
								}
							}
							break;
						}
						case 1: {
							graphics.drawImage(this.menuBackground, 0, 0, 0);
							graphics.drawImage(this.playButtons[1], 74, 57, 0);
							switch (this.menuIndex) {
								case 0: {
									graphics.drawImage(this.cursorImage, 32, 55, 0);
									break;
								}
								case 1: {
									graphics.drawImage(this.cursorImage, 32, 110, 0);
									break;
								}
							}
							break;
						}
						case 2: {
							graphics.drawImage(this.menuBackground, 0, 0, 0);
							graphics.drawImage(this.playButtons[2], 71, 65, 0);
							switch (this.menuIndex) {
								case 0: {
									graphics.drawImage(this.cursorImage, 32, 66, 0);
									break;
								}
								case 1: {
									graphics.drawImage(this.cursorImage, 32, 118, 0);
									break;
								}
							}
							break;
						}
						case 3: {
							graphics.drawImage(this.menuBackground, 0, 0, 0);
							graphics.drawImage(this.playButtons[3], 71, 46, 0);
							switch (this.menuIndex) {
								case 0: {
									graphics.drawImage(this.cursorImage, 32, 46, 0);
									break;
								}
								case 1: {
									graphics.drawImage(this.cursorImage, 32, 164, 0);
									break;
								}
							}
							break;
						}
						case 4: {
							graphics.drawImage(this.menuBackground, 0, 0, 0);
							graphics.drawImage(this.rankImage, 75, 13, 0);
							// frameImages[9] acts as the check that loadRankImages finished; rows
							// use frames 1 to 6.
							if (this.frameImages[9] != null) {
								// Each row is 33 px below the previous one, with the score in 14
								// px digits at x 99.
								for (int i = 0; i < this.rankScores.length; ++i) {
									graphics.drawImage(this.frameImages[i + 1], 43, 72 + i * 33, 0);
									graphics.drawImage(this.hpLabel, 60, 71 + i * 33, 0);
									drawNumber(graphics, this.digitImages, this.rankScores[i], 99, 72 + i * 33, 14);
								}
								if (this.highlightRank) {
									// Underline the rank entry matching the last score
									for (int j = 0; j < this.rankScores.length; ++j) {
										if (this.currentScore == this.rankScores[j]) {
											graphics.setColor(255, 255, 255);
											// The bar sits 24 px under the row top and is as wide
											// as the score's digit count times 14. For example,
											// score 1250 matching row 2 gives a 56 px bar at y
											// 72+66+24=162. Only the first matching row is marked.
											graphics.fillRect(99, 72 + j * 33 + 24, String.valueOf(this.currentScore).length() * 14, 3);
											break;
										}
									}
								}
							}
							break;
						}
						case 5: {
							graphics.drawImage(this.menuBackground, 0, 0, 0);
							this.dialog.draw(graphics);
							break;
						}
					}
					break;
				}
				case 2: {
					this.board.draw(graphics);
					break;
				}
				case 1: {
					graphics.setColor(0, 255, 0);
					// The bar grows 8 px per tick, so at tick 25 it spans x 20 to 220, and the
					// sprite rides 16 px ahead of its end.
					graphics.fillRect(20, 200, this.tick * 8, 5);
					this.animation.update();
					this.animation.draw(graphics, 36 + this.tick * 8, 182);
					graphics.setColor(255, 255, 255);
					graphics.setFont(this.largeFont);
					graphics.drawString("LOADING...", 240 - this.largeFont.stringWidth("LOADING..."), 320 - this.largeFont.getHeight(), Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 4: {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, 240, 320);
					// tick swings between 0 and 4 here, so this icon bobs by up to 4 px. The
					// cursor sits at x 139 for choice 0 and x 175 for choice 1.
					graphics.drawImage(this.musicIcons[0], 11, 102 + this.tick, 0);
					graphics.drawImage(this.musicIcons[1], 133, 139, 0);
					graphics.drawImage(this.musicIcons[2], 139 + this.choice * 36, 162, 0);
					break;
				}
				case 5: {
					graphics.drawImage(this.titleImage, 0, 0, 0);
					break;
				}
				case 3: {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, 240, 320);
					// Logo 0 shows for ticks 0 to 8 and logo 1 for ticks 9 to 19; tick 20 draws
					// only white before run switches screens.
					if (this.tick < 9) {
						graphics.drawImage(this.titleLogos[0], 0, 143, 0);
					} else if (this.tick < 20) {
						graphics.drawImage(this.titleLogos[1], 0, 143, 0);
					}
					break;
				}
				case 6: {
					graphics.drawImage(this.backImage, 0, 0, 0);
					// The clip limits the sliding images to the band y 240 to 287. At tick 39 the
					// end image is at y 261; at tick 58 the any-key image is at y 269. The full
					// clip is restored afterwards for the next frame.
					graphics.setClip(0, 240, 240, 48);
					graphics.drawImage(this.endImage, 71, 300 - this.tick, 0);
					graphics.drawImage(this.anyKeyImage, 27, 327 - this.tick, 0);
					graphics.setClip(0, 0, 240, 320);
					break;
				}
			}
		}
	}
	
	public final int nextRandom(final int n) {
		// Gives a value in 0..n-1. nextInt can be negative, so the remainder is made positive;
		// e.g. -7 % 2 = -1 gives 1. n of 0 throws.
		return Math.abs(this.random.nextInt() % n);
	}
	
	public final void run() {
		// wait(50) needs this monitor and releases it while sleeping, so each pass is one tick of
		// about 50 ms. An exception in a pass is swallowed and the loop goes on.
		synchronized (this.thread) {
			while (this.running) {
				try {
					switch (this.screenId) {
						case 2: {
							this.board.tick();
							break;
						}
						case 1: {
							// Loading is spread over several frames, one step per tick
							if (this.tick < 25) {
								// Menu music stops at the first loading step when it is on.
								if (this.tick == 0 && this.musicOn) {
									this.music.stop();
								}
								++this.tick;
								// The board is built step by step: tick 1 creates it and loads the
								// level, 2 initializes the board, 4 sets the level and 12 starts
								// it. The branch below adds steps at ticks 6, 8 and 10.
								if (this.tick == 1) {
									(this.board = new GameBoard(this)).loadLevel();
								} else if (this.tick == 2) {
									this.board.initBoard();
								} else if (this.tick == 4) {
									this.board.setLevel(this.selectedLevel);
								} else if (this.tick == 12) {
									this.board.startLevel();
								}
								// When menuIndex is 1 and levelVariant is 1, tick 6 calls restoreLevel
								// instead, and the step, spawn and clear calls on ticks 6, 8 and
								// 10 are skipped.
								if (this.menuIndex == 1 && this.levelVariant == 1) {
									if (this.tick == 6) {
										this.board.restoreLevel();
									}
									System.out.println("SB");
								} else {
									if (this.tick == 6) {
										this.board.step();
									} else if (this.tick == 8) {
										this.board.spawn(this.selectedLevel);
									} else if (this.tick == 10) {
										this.board.clear(this.selectedLevel);
									}
									System.out.println("SA");
								}
								break;
							}
							// Reached when tick hits 25. Switching to screen 2 frees the loading
							// animation, and gameplay music is track 1 or 2 at random when music
							// is on.
							this.tick = 0;
							this.loaded = false;
							this.setScreen(2);
							this.reloadScreen();
							System.gc();
							this.musicTrack = this.nextRandom(2) + 1;
							if (this.musicOn) {
								this.playMusic(this.musicTrack);
							}
							break;
						}
						case 3: {
							// The splash lasts 21 passes, about a second, before the music choice
							// screen.
							if (this.tick < 20) {
								++this.tick;
							} else {
								this.tick = 0;
								this.setScreen(4);
								this.reloadScreen();
							}
							break;
						}
						case 4: {
							// tick goes 0,1,2,3,4 and back to 0, turning around at each end, which
							// drives the bobbing icon.
							if (this.animating) {
								if (this.tick == 4) {
									this.animating = false;
								} else {
									++this.tick;
								}
							} else if (this.tick == 0) {
								this.animating = true;
							} else {
								--this.tick;
							}
							break;
						}
						case 6: {
							// tick climbs to 39 and holds there for 21 passes while bonusTicks
							// counts to 20. It then jumps to 40, climbs to 58 and stays there
							// until a key is pressed.
							if (this.tick != 39 && this.tick != 58) {
								++this.tick;
								break;
							}
							if (this.tick == 39) {
								if (this.bonusTicks < 20) {
									++this.bonusTicks;
									break;
								}
								this.tick = 40;
								break;
							}
							break;
						}
					}
					this.repaint();
					this.thread.wait(50L);
				} catch (Exception ex) {}
			}
		}
	}
	
	protected final void showNotify() {
	}
	
	protected final void hideNotify() {
	}
	
	// Maps a character to its frame index in the bitmap font
	public static int glyphIndex(final char c) {
		int n = 0;
		switch (c) {
			case '0': {
				n = 0;
				break;
			}
			case '1': {
				n = 1;
				break;
			}
			case '2': {
				n = 2;
				break;
			}
			case '3': {
				n = 3;
				break;
			}
			case '4': {
				n = 4;
				break;
			}
			case '5': {
				n = 5;
				break;
			}
			case '6': {
				n = 6;
				break;
			}
			case '7': {
				n = 7;
				break;
			}
			case '8': {
				n = 8;
				break;
			}
			case '9': {
				n = 9;
				break;
			}
			case 'A': {
				n = 10;
				break;
			}
			case 'B': {
				n = 11;
				break;
			}
			case 'C': {
				n = 12;
				break;
			}
			case 'D': {
				n = 13;
				break;
			}
			case 'E': {
				n = 14;
				break;
			}
			case 'F': {
				n = 15;
				break;
			}
			case 'G': {
				n = 16;
				break;
			}
			case 'H': {
				n = 17;
				break;
			}
			case 'I': {
				n = 18;
				break;
			}
			case 'J': {
				n = 19;
				break;
			}
			case 'K': {
				n = 20;
				break;
			}
			case 'L': {
				n = 21;
				break;
			}
			case 'M': {
				n = 22;
				break;
			}
			case 'N': {
				n = 23;
				break;
			}
			case 'O': {
				n = 24;
				break;
			}
			case 'P': {
				n = 25;
				break;
			}
			case 'Q': {
				n = 26;
				break;
			}
			case 'R': {
				n = 27;
				break;
			}
			case 'S': {
				n = 28;
				break;
			}
			case 'T': {
				n = 29;
				break;
			}
			case 'U': {
				n = 30;
				break;
			}
			case 'V': {
				n = 31;
				break;
			}
			case 'W': {
				n = 32;
				break;
			}
			case 'X': {
				n = 33;
				break;
			}
			case 'Y': {
				n = 34;
				break;
			}
			case 'Z': {
				n = 35;
				break;
			}
			case 'a': {
				n = 36;
				break;
			}
			case 'b': {
				n = 37;
				break;
			}
			case 'c': {
				n = 38;
				break;
			}
			case 'd': {
				n = 39;
				break;
			}
			case 'e': {
				n = 40;
				break;
			}
			case 'f': {
				n = 41;
				break;
			}
			case 'g': {
				n = 42;
				break;
			}
			case 'h': {
				n = 43;
				break;
			}
			case 'i': {
				n = 44;
				break;
			}
			case 'j': {
				n = 45;
				break;
			}
			case 'k': {
				n = 46;
				break;
			}
			case 'l': {
				n = 47;
				break;
			}
			case 'm': {
				n = 48;
				break;
			}
			case 'n': {
				n = 49;
				break;
			}
			case 'o': {
				n = 50;
				break;
			}
			case 'p': {
				n = 51;
				break;
			}
			case 'q': {
				n = 52;
				break;
			}
			case 'r': {
				n = 53;
				break;
			}
			case 's': {
				n = 54;
				break;
			}
			case 't': {
				n = 55;
				break;
			}
			case 'u': {
				n = 56;
				break;
			}
			case 'v': {
				n = 57;
				break;
			}
			case 'w': {
				n = 58;
				break;
			}
			case 'x': {
				n = 59;
				break;
			}
			case 'y': {
				n = 60;
				break;
			}
			case 'z': {
				n = 61;
				break;
			}
			case ',': {
				n = 62;
				break;
			}
			case '.': {
				n = 63;
				break;
			}
			case '!': {
				n = 64;
				break;
			}
			case '?': {
				n = 65;
				break;
			}
			case ':': {
				n = 66;
				break;
			}
			case '(': {
				n = 67;
				break;
			}
			case ')': {
				n = 68;
				break;
			}
			case '@': {
				n = 69;
				break;
			}
			case '[': {
				n = 70;
				break;
			}
			case ']': {
				n = 71;
				break;
			}
			case '~': {
				n = 72;
				break;
			}
			case '\u2018': {
				n = 73;
				break;
			}
			case '*': {
				n = 74;
				break;
			}
			case '=': {
				n = 75;
				break;
			}
			case '>': {
				n = 76;
				break;
			}
			case '/': {
				n = 77;
				break;
			}
			case '-': {
				n = 78;
				break;
			}
			case '\u00a9': {
				n = 79;
				break;
			}
		}
		return n;
	}
	
	// Draws a number of up to five digits using one image per digit
	public static void drawNumber(final Graphics graphics, final Image[] digits, final int value, final int x, final int y, final int spacing) {
		// Draws values 0..99999, with the leftmost digit at x and each following digit spacing px
		// further right. For example, 305 with spacing 14 draws 3, 0, 5 at x, x+14, x+28. Negative
		// values and values above 99999 draw nothing. digits needs at least 10 images.
		if (value >= 0) {
			if (value < 10) {
				graphics.drawImage(digits[value], x, y, 0);
			} else if (value >= 10 && value <= 99) {
				graphics.drawImage(digits[value / 10], x, y, 0);
				graphics.drawImage(digits[value % 10], x + spacing, y, 0);
			} else if (value >= 100 && value <= 999) {
				graphics.drawImage(digits[value / 100], x, y, 0);
				graphics.drawImage(digits[value % 100 / 10], x + spacing, y, 0);
				graphics.drawImage(digits[value % 100 % 10], x + spacing * 2, y, 0);
			} else if (value >= 1000 && value <= 9999) {
				graphics.drawImage(digits[value / 1000], x, y, 0);
				graphics.drawImage(digits[value % 1000 / 100], x + spacing, y, 0);
				// The repeated remainders reduce to value % 100 and value % 10, so 4726 draws 4,
				// 7, 2 and 6.
				graphics.drawImage(digits[value % 1000 % 100 / 10], x + spacing * 2, y, 0);
				graphics.drawImage(digits[value % 1000 % 100 % 10], x + spacing * 3, y, 0);
			} else if (value >= 10000 && value <= 99999) {
				graphics.drawImage(digits[value / 10000], x, y, 0);
				graphics.drawImage(digits[value % 10000 / 1000], x + spacing, y, 0);
				graphics.drawImage(digits[value % 10000 % 1000 / 100], x + spacing * 2, y, 0);
				graphics.drawImage(digits[value % 10000 % 1000 % 100 / 10], x + spacing * 3, y, 0);
				graphics.drawImage(digits[value % 10000 % 1000 % 100 % 10], x + spacing * 4, y, 0);
			}
		}
	}
}
