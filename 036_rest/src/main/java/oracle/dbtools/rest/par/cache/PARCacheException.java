/*
 * Unchecked exception carrying an Error code; the PAR loader throws serviceUnavailable() while
 * ORDS reports an install, upgrade, validation or uninstall in progress.
 */
package oracle.dbtools.rest.par.cache;

public class PARCacheException extends RuntimeException {
  private final Error error;
  private static final long serialVersionUID = 25934016616916967L;

  public PARCacheException(Error error) {
    this.error = error;
  }

  public Error error() {
    return error;
  }

  public static PARCacheException serviceUnavailable() {
    return new PARCacheException(Error.SERVICE_UNAVAILABLE);
  }

  public enum Error{
    SERVICE_UNAVAILABLE
  }
}
