import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The save, one record: the six rank scores, level, score and levelVariant; when levelVariant is
 * 1, then the level in progress (cells, time left, elves left, energy).
 */
public final class SaveGame {
	GameScreen app;
	
	public SaveGame(final GameScreen app) {
		this.app = app;
	}
	
	public final boolean canLoad() {
		try {
			final RecordStore store = RecordStore.openRecordStore("save", false);
			final int records = store.getNumRecords();
			store.closeRecordStore();
			return records > 0;
		} catch (Exception ex) {}
		return false;
	}
	
	public final void save() {
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < this.app.rankScores.length; ++i) {
				out.writeInt(this.app.rankScores[i]);
			}
			out.writeInt(this.app.selectedLevel);
			out.writeInt(this.app.currentScore);
			out.writeInt(this.app.levelVariant);
			if (this.app.levelVariant == 1) {
				final GameBoard board = this.app.board;
				out.write(board.blocks);
				out.write(board.items);
				out.writeInt(board.timeLeft);
				out.writeInt(board.elves);
				out.writeInt(board.energy);
			}
			final byte[] data = bytes.toByteArray();
			final RecordStore store = RecordStore.openRecordStore("save", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {}
	}
	
	/**
	 * Puts the saved values back into the GameScreen and returns the rest of the record.
	 */
	private DataInputStream read() throws Exception {
		final RecordStore store = RecordStore.openRecordStore("save", false);
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		for (int i = 0; i < this.app.rankScores.length; ++i) {
			this.app.rankScores[i] = in.readInt();
		}
		this.app.selectedLevel = in.readInt();
		this.app.currentScore = in.readInt();
		this.app.levelVariant = in.readInt();
		return in;
	}
	
	public final void load() {
		try {
			this.read();
		} catch (Exception ex) {}
	}
	
	/**
	 * Puts the saved level in progress back into the board.
	 */
	public final void loadBoard(final GameBoard board) {
		try {
			final DataInputStream in = this.read();
			in.readFully(board.blocks);
			in.readFully(board.items);
			board.timeLeft = in.readInt();
			board.elves = in.readInt();
			board.energy = in.readInt();
		} catch (Exception ex) {}
	}
}
