package oracle.dbtools.launcher.zip;

/**
 * Something a range of bytes can be cut from: a file, or the bytes of an entry that is itself a zip.
 */
public interface BytesRange {

	/**
	 * The bytes from offset, size bytes long.
	 */
	Bytes subRange(int offset, int size);
}
