package oracle.dbtools.common.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * A ZipArchive is a supplier of the bytes of the ZIP archive, an inputstream that
 * may be read and a ZipInputStream which may be read sequentially to
 * extract the contents.
 **/
public class ZipArchive {
  /**
   * Get the bytes.
   **/
  public byte[] bytes() {
    // Every call goes straight to the core archive this class wraps.
    return delegate.bytes();
  }

  /**
   * Prepare a new InputStream over the archive.
   **/
  public InputStream toInputStream() {
    return delegate.toInputStream();
  }

  /**
   * Return a textual representation.
   **/
  @Override
  public String toString() {
    return delegate.toString();
  }

  /**
   * Prepare the archive as a ZipInputStream for reading.
   **/
  public ZipInputStream toZipInputStream() {
    return delegate.toZipInputStream();
  }

  /**
   * Create a ZipArchive from a stream of bytes.
   **/
  public static ZipArchive from(InputStream contents) throws IOException {
    // Reads the stream through the core archive's from method, which may throw IOException.
    return new ZipArchive(oracle.dbtools.core.zip.ZipArchive.from(contents));
  }
  private final oracle.dbtools.core.zip.ZipArchive delegate;

  /**
   * Private, so instances come only from from(InputStream).
   */
  private ZipArchive(oracle.dbtools.core.zip.ZipArchive delegate) throws IOException {
    this.delegate = delegate;
  }
}
