package oracle.dbtools.common.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * An instance of ZipBuilder provides methods that allow a zip archive to be defined and built.
 **/
public class ZipBuilder {
  /**
   * Add a zip entry and associated data.
   **/
  public ZipBuilder addEntry(String name, InputStream stream) throws IOException {
    // Returns this builder so several entries can be added in a chain.
    delegate.addEntry(name, stream);
    return this;
  }

  /**
   * Build the archive.
   **/
  public InputStream build() throws IOException {
    // The cast holds because the delegate is always built over a ByteArrayOutputStream; the
    // archive is then copied into a new in-memory stream.
    ByteArrayOutputStream bytes = (ByteArrayOutputStream) delegate.build();
    return new ByteArrayInputStream(bytes.toByteArray());
  }

  /**
   * Build the archive.
   **/
  public ZipInputStream buildZipInputStream() throws IOException {
    // Each call builds the archive again and wraps the result for sequential reading.
    return new ZipInputStream(build());
  }

  /**
   * The compression level.
   **/
  public ZipBuilder compressionLevel(int level) {
    delegate.compressionLevel(level);
    return this;
  }

  /**
   * The storage method.
   **/
  public ZipBuilder storageMethod(oracle.dbtools.core.zip.ZipBuilder.StorageMethod storageMethod) {
    delegate.storageMethod(storageMethod);
    return this;
  }

  /**
   * Return a textual representation.
   **/
  @Override
  public String toString() {
    return delegate.toString();
  }

  public static ZipBuilder builder() {
    return new ZipBuilder();
  }

  /**
   * Subclass used only to reach the core builder's protected constructor.
   */
  private static final class Delegate extends oracle.dbtools.core.zip.ZipBuilder {
    protected Delegate(ByteArrayOutputStream bytes) {
      super(bytes);
    }
  }

  private ZipBuilder() {
  }
  /**
   * Output is collected in memory, so the whole archive is held in the heap.
   */
  private final oracle.dbtools.core.zip.ZipBuilder delegate = new Delegate(new ByteArrayOutputStream());
}
