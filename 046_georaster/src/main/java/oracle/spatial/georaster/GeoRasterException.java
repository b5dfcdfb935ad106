/*
 * A checked exception that carries only a message; here it signals missing or inconsistent
 * metadata.
 */
package oracle.spatial.georaster;

/**
 * The GeoRasterException class reports invalid GeoRaster metadata and failed
 * GeoRaster operations.
 */
public class GeoRasterException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Constructs a GeoRasterException with the given message.
   * @param message the message describing the problem
   */
  public GeoRasterException(String message)
  {
    super(message);
  }
}
