/*
 * Makes the GameScreen on the first startApp only, so a resume shows the same one; destroyApp ends
 * its frame loop and music, and quit also notifies the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMain extends MIDlet {
	GameScreen screen;
	
	protected final void startApp() {
		if (this.screen == null) {
			this.screen = new GameScreen(this);
		}
		Display.getDisplay(this).setCurrent(this.screen);
	}
	
	protected final void pauseApp() {
	}
	
	protected final void destroyApp(final boolean unconditional) {
		this.screen.running = false;
		this.screen.music.stop();
	}
	
	public final void quit() {
		this.destroyApp(true);
		this.notifyDestroyed();
	}
}
