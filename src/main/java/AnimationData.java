import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * An animation file: a byte count, then count image file names (writeUTF), then a byte frame
 * count, then per frame three bytes: the image index and its signed x and y offsets.
 */
public final class AnimationData {
	int count;
	String[] names;
	byte[] frameImages;
	byte[] frameX;
	byte[] frameY;
	
	public final void load(final byte[] data) {
		try {
			final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			this.count = in.readByte();
			this.names = new String[this.count];
			for (int i = 0; i < this.count; ++i) {
				this.names[i] = in.readUTF();
			}
			final int frames = in.readByte();
			this.frameImages = new byte[frames];
			this.frameX = new byte[frames];
			this.frameY = new byte[frames];
			for (int i = 0; i < frames; ++i) {
				this.frameImages[i] = in.readByte();
				this.frameX[i] = in.readByte();
				this.frameY[i] = in.readByte();
			}
		} catch (Exception ex) {}
	}
}
