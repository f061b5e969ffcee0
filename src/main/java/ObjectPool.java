import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * GameScreen's store of data files: read returns the bytes of a file in the resource folder named
 * by the char, and keeps them, up to max files, until clear.
 */
public final class ObjectPool {
	String folder;
	int max;
	Hashtable files = new Hashtable();
	
	public ObjectPool(final char folder, final int max) {
		this.folder = "/" + folder + "/";
		this.max = max;
	}
	
	/**
	 * Returns null when the file cannot be read.
	 */
	public final byte[] read(final String name) {
		byte[] data = (byte[]) this.files.get(name);
		if (data == null) {
			try {
				final InputStream in = this.getClass().getResourceAsStream(this.folder + name);
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int b = in.read(); b != -1; b = in.read()) {
					out.write(b);
				}
				in.close();
				data = out.toByteArray();
				if (this.files.size() < this.max) {
					this.files.put(name, data);
				}
			} catch (Exception ex) {}
		}
		return data;
	}
	
	public final void clear() {
		this.files.clear();
	}
}
