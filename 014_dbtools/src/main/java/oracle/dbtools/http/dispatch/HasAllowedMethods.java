/*
 * Exposes the HTTP method names a matched path serves, without the caller needing the concrete
 * score type.
 */
package oracle.dbtools.http.dispatch;

/**
 * A score for a request whose path matched but whose method did not; it names the methods the
 * path does serve.
 */
public interface HasAllowedMethods {

	Iterable<String> allowedMethods();
}
