/*
 * Checked exception for a failed sign-in step, carrying an HTTP status code and the protocol that
 * failed.
 */
package oracle.dbtools.onprem;

public class AuthProtocolException extends Exception {
  public final int statusCode;
  public final BAASAuthProvider.Protocol protocol;

  AuthProtocolException(int statusCode, String message, BAASAuthProvider.Protocol protocol) {
    super(message);
    this.protocol = protocol;
    this.statusCode = statusCode;
  }
}
