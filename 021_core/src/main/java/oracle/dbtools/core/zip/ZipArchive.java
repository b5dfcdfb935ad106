/*
 * Reads a whole stream into a byte array once, then serves any number of independent streams or
 * copies over it.
 */
package oracle.dbtools.core.zip;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * The bytes of a ZIP archive, held in memory, which can be read again as often as needed.
 */
public final class ZipArchive {

    private final byte[] bytes;

    private ZipArchive(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Reads the rest of the stream as a ZIP archive; the stream is not closed. The content is not
     * checked to be a ZIP archive until it is read.
     */
    public static ZipArchive from(InputStream contents) throws IOException {
        // Loads the whole stream into memory at once.
        return new ZipArchive(contents.readAllBytes());
    }

    /**
     * @return a copy of the archive bytes
     */
    public byte[] bytes() {
        // Cloned so callers cannot alter the held bytes.
        return bytes.clone();
    }

    /**
     * @return a new stream over the archive bytes
     */
    public InputStream toInputStream() {
        // Wraps the array without copying; each call starts at the first byte.
        return new ByteArrayInputStream(bytes);
    }

    /**
     * @return a new stream reading the archive entries in order
     */
    public ZipInputStream toZipInputStream() {
        // Every call gives a fresh reader, so the entries can be listed again.
        return new ZipInputStream(toInputStream());
    }

    @Override
    public String toString() {
        return "ZipArchive[" + bytes.length + " bytes]";
    }
}
