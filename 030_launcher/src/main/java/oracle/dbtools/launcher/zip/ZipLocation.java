/*
 * Parses a zip's central directory into locations. Each location pairs an entry's directory record
 * with the location of the zip that contains it, so nested entries form a chain down from the
 * outermost jar. entries scans backwards for the end record, then walks the fixed-size directory
 * records. Item.bytes later uses a record's local header offset to find the entry's data and
 * inflate it when deflated. Equality follows the whole chain, so locations can serve as map keys.
 */
package oracle.dbtools.launcher.zip;

import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Where an entry stands: the entry in the central directory of its zip, and the location of that zip
 * when it is itself an entry of another zip (null for the outermost one).
 */
public final class ZipLocation {

	public ZipLocation(ZipLocation parent, Item item) {
		this.parent = parent;
		this.item = item;
	}

	public ZipLocation parent() {
		return parent;
	}

	public Item item() {
		return item;
	}

	public String name() {
		return item.name;
	}

	/**
	 * Reads the central directory of a zip and gives one location for each of its entries.
	 *
	 * @param parent the location of the zip itself, or null for the outermost zip
	 * @param zip    the whole zip
	 */
	public static List<ZipLocation> entries(ZipLocation parent, Bytes zip) throws IOException {
		Bytes le = Bytes.order(ByteOrder.LITTLE_ENDIAN, zip);
		// The end record is at least 22 bytes and may be followed by a comment, so the scan starts
		// at the last place it could begin and moves back one byte at a time.
		int end = le.size() - END_SIZE;
		while (end >= 0 && le.getInt(end) != END_SIGNATURE) {
			end--;
		}
		if (end < 0) {
			throw new IOException("Not a zip: no end of central directory");
		}
		// In the end record, offset 10 holds the total entry count and offset 16 the directory's
		// start; the mask reads the 16-bit count as unsigned.
		int count = le.getShort(end + 10) & 0xFFFF;
		int at = le.getInt(end + 16);
		List<ZipLocation> entries = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// Each record must start with its signature, or the offsets have gone astray.
			if (le.getInt(at) != ENTRY_SIGNATURE) {
				throw new IOException("Bad central directory entry at: " + at);
			}
			// Offset 28 holds the name length, and the name follows the 46-byte fixed part.
			int nameLength = le.getShort(at + 28) & 0xFFFF;
			byte[] name = new byte[nameLength];
			le.position(at + ENTRY_SIZE).get(name);
			// Method at offset 10, compressed size at 20, size at 24 and local header offset at
			// 42.
			entries.add(new ZipLocation(parent, new Item(new String(name, StandardCharsets.UTF_8),
					le.getShort(at + 10) & 0xFFFF, le.getInt(at + 20), le.getInt(at + 24), le.getInt(at + 42))));
			// The next record follows the name, the extra field (length at 30) and the comment
			// (length at 32); a 10-byte name with neither extra nor comment advances 56 bytes.
			at += ENTRY_SIZE + nameLength + (le.getShort(at + 30) & 0xFFFF) + (le.getShort(at + 32) & 0xFFFF);
		}
		return entries;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ZipLocation)) {
			return false;
		}
		ZipLocation other = (ZipLocation) obj;
		return Objects.equals(parent, other.parent) && item.equals(other.item);
	}

	@Override
	public int hashCode() {
		return Objects.hash(parent, item);
	}

	@Override
	public String toString() {
		// Names joined outer to inner with !/, as in lib/a.jar!/a/B.class; NestedJarClassLoader
		// builds its URLs from this text.
		return parent == null ? item.name : parent + "!/" + item.name;
	}

	/**
	 * One entry of a central directory.
	 */
	public static final class Item {

		Item(String name, int method, int compressedSize, int size, int headerOffset) {
			this.name = name;
			this.method = method;
			this.compressedSize = compressedSize;
			this.size = size;
			this.headerOffset = headerOffset;
		}

		/**
		 * The content of this entry in the given zip: a range of it when stored, inflated when deflated.
		 */
		public Bytes bytes(BytesRange zip) throws IOException {
			Bytes header = Bytes.order(ByteOrder.LITTLE_ENDIAN, zip.subRange(headerOffset, HEADER_SIZE));
			// The data start uses the local header's own name and extra lengths (offsets 26 and
			// 28), which can differ from those in the directory record.
			int start = headerOffset + HEADER_SIZE + (header.getShort(26) & 0xFFFF) + (header.getShort(28) & 0xFFFF);
			// compressedSize bytes, whatever the method.
			Bytes data = zip.subRange(start, compressedSize);
			if (method == STORED) {
				return data;
			}
			// nowrap: raw deflate data without a zlib header, as zip entries store it.
			Inflater inflater = new Inflater(true);
			try {
				inflater.setInput(data.bytes());
				// The array takes the size from the directory record.
				byte[] content = new byte[size];
				int read = 0;
				while (read < size && !inflater.finished()) {
					int n = inflater.inflate(content, read, size - read);
					// No progress while input or a dictionary is needed means the data ended
					// early; the check below reports it.
					if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
						break;
					}
					read += n;
				}
				// Anything short of the recorded size fails rather than returning partial content.
				if (read != size) {
					throw new IOException("Truncated entry: " + name);
				}
				return Bytes.wrap(content);
			} catch (DataFormatException e) {
				throw new IOException("Bad entry: " + name, e);
			} finally {
				// end frees the inflater's native memory on every path.
				inflater.end();
			}
		}

		@Override
		public boolean equals(Object obj) {
			// The same name and header offset make the same entry; sizes and method are not
			// compared.
			return obj instanceof Item && ((Item) obj).headerOffset == headerOffset && ((Item) obj).name.equals(name);
		}

		@Override
		public int hashCode() {
			return 31 * headerOffset + name.hashCode();
		}

		private final String name;
		private final int method;
		private final int compressedSize;
		private final int size;
		private final int headerOffset;
	}

	/**
	 * Method 0 is stored, and any other method is inflated as deflate.
	 */
	private static final int STORED = 0;
	private static final int END_SIGNATURE = 0x06054b50;
	private static final int END_SIZE = 22;
	private static final int ENTRY_SIGNATURE = 0x02014b50;
	private static final int ENTRY_SIZE = 46;
	private static final int HEADER_SIZE = 30;

	private final ZipLocation parent;
	private final Item item;
}
