/*
 * Streams entries into a ZipOutputStream that is created lazily around the given output stream on
 * the first addEntry or on build. Level and storage method are builder settings applied per entry,
 * and build writes the central directory but leaves the output stream open for the caller to
 * close.
 */
package oracle.dbtools.core.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a ZIP archive to an output stream, one entry at a time.
 */
public class ZipBuilder {

    /**
     * How entries are stored.
     */
    public enum StorageMethod {
        /** compressed */
        DEFLATED(ZipEntry.DEFLATED),
        /** uncompressed */
        STORED(ZipEntry.STORED);

        private final int method;

        StorageMethod(int method) {
            this.method = method;
        }
    }

    private final OutputStream out;
    /**
     * Null until the first addEntry or build.
     */
    private ZipOutputStream zip;
    private int compressionLevel = Deflater.DEFAULT_COMPRESSION;
    private StorageMethod storageMethod = StorageMethod.DEFLATED;
    /**
     * Counts added entries, used only by toString.
     */
    private int entryCount;

    /**
     * @param out where the archive is written
     */
    protected ZipBuilder(OutputStream out) {
        // Protected, so instances come only from subclasses or this package.
        this.out = out;
    }

    /**
     * Sets the compression level (0-9) of the entries added after this call.
     */
    public ZipBuilder compressionLevel(int level) {
        this.compressionLevel = level;
        if (zip != null) {
            // Passed on at once when the stream exists, so the change reaches later entries too;
            // the level only affects deflated entries.
            zip.setLevel(level);
        }
        return this;
    }

    /**
     * Sets how the entries added after this call are stored.
     */
    public ZipBuilder storageMethod(StorageMethod storageMethod) {
        this.storageMethod = storageMethod;
        return this;
    }

    /**
     * Adds an entry holding the rest of the stream; the stream is not closed.
     */
    public ZipBuilder addEntry(String name, InputStream stream) throws IOException {
        if (zip == null) {
            zip = new ZipOutputStream(out);
            zip.setLevel(compressionLevel);
        }
        ZipEntry entry = new ZipEntry(name);
        // Set on each entry, so one archive can mix stored and deflated entries.
        entry.setMethod(storageMethod.method);
        if (storageMethod == StorageMethod.STORED) {
            // a stored entry needs its size and checksum before its data
            byte[] data = stream.readAllBytes();
            // The whole entry is buffered in memory to compute its CRC-32.
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setSize(data.length);
            // Stored data is uncompressed, so both sizes are equal.
            entry.setCompressedSize(data.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
        } else {
            zip.putNextEntry(entry);
            // Copies until end of stream, with the deflater compressing as it writes.
            stream.transferTo(zip);
        }
        zip.closeEntry();
        entryCount++;
        return this;
    }

    /**
     * Completes the archive.
     *
     * @return the output stream the archive was written to, not closed
     */
    public OutputStream build() throws IOException {
        if (zip == null) {
            // build with no entries still produces a valid empty archive.
            zip = new ZipOutputStream(out);
        }
        // finish writes the central directory without closing out, and flush pushes buffered bytes
        // on.
        zip.finish();
        zip.flush();
        return out;
    }

    @Override
    public String toString() {
        return "ZipBuilder[" + entryCount + " entries]";
    }
}
