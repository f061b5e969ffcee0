import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The test setup: MicroEmulator with its display, a current GameMain and an empty memory save.
 */
public final class Emulator {
	static GameMain midlet;
	
	static GameMain start() {
		if (midlet == null) {
			final EmulatorContext context = new EmulatorContext() {
				final DisplayComponent displayComponent = new NoUiDisplayComponent();
				final InputMethod inputMethod = new J2SEInputMethod();
				final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				final FontManager fontManager = new J2SEFontManager();
				public DisplayComponent getDisplayComponent() { return this.displayComponent; }
				public InputMethod getDeviceInputMethod() { return this.inputMethod; }
				public DeviceDisplay getDeviceDisplay() { return this.deviceDisplay; }
				public FontManager getDeviceFontManager() { return this.fontManager; }
				public InputStream getResourceAsStream(final String name) { return GameMain.class.getResourceAsStream(name); }
				public boolean platformRequest(final String url) { return false; }
			};
			new Common(context).initParams(new ArrayList(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")), null, J2SEDevice.class);
		}
		// A new GameMain each time: StartTest's Exit ends the one before.
		MIDletBridge.setCurrentMIDlet(midlet = new GameMain());
		try {
			RecordStore.deleteRecordStore("save");
		} catch (Exception ex) {}
		return midlet;
	}
	
	/**
	 * A GameScreen with its frame loop running, on the main menu's top list, with no save.
	 */
	static GameScreen menu() {
		start();
		return nextRun();
	}
	
	/**
	 * The game started again: a new GameScreen on the main menu, the save kept.
	 */
	static GameScreen nextRun() {
		final GameScreen screen = new GameScreen(midlet);
		screen.setScreen(0);
		screen.reloadScreen();
		// As the title screen leaves it.
		screen.tick = 0;
		return screen;
	}
	
	static void waitForScreen(final GameScreen screen, final int id) throws InterruptedException {
		for (int i = 0; i < 200 && screen.screenId != id; ++i) {
			Thread.sleep(50);
		}
	}
	
	/**
	 * Ends the frame loop, so the test alone moves the game on.
	 */
	static void stop(final GameScreen screen) throws InterruptedException {
		screen.running = false;
		screen.thread.join();
	}
	
	/**
	 * Plays level 1 from the main menu (Play, New game) through the loading screen, then stops the
	 * frame loop and empties the board.
	 */
	static GameBoard play(final GameScreen screen) throws InterruptedException {
		screen.keyPressed(-5);
		screen.keyPressed(-5);
		waitForScreen(screen, 2);
		stop(screen);
		screen.board.initBoard();
		return screen.board;
	}
}
