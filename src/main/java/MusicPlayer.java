/*
 * Holds at most one MIDI Player: load closes the old one, realizes and prefetches the new so start
 * responds quickly, and leaves null on failure; a loop count of -1 repeats forever.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
	Player player;
	
	/**
	 * Readies a MIDI player for the resource, closing the one loaded before.
	 */
	public final void load(final String path) {
		this.stop();
		try {
			this.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/midi");
			this.player.realize();
			this.player.prefetch();
		} catch (Exception ex) {
			this.player = null;
		}
	}
	
	public final void play(final boolean loop) {
		try {
			this.player.setLoopCount(loop ? -1 : 1);
			this.player.start();
		} catch (Exception ex) {}
	}
	
	public final void stop() {
		if (this.player != null) {
			try {
				this.player.stop();
				this.player.close();
			} catch (Exception ex) {}
			this.player = null;
		}
	}
}
