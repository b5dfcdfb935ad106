package oracle.dbtools.common.http;

/**
 * The request line of an HTTP request, with the host it was sent to.
 */
public interface RequestLine {
	/**
	 * @return the host the request was sent to
	 */
	String host();

	/**
	 * @return the method, e.g. <code>GET</code>
	 */
	String method();

	/**
	 * @return the request target, e.g. <code>/api/hr/emp/</code>
	 */
	String requestTarget();

	/**
	 * @return the protocol version, e.g. <code>HTTP/1.1</code>
	 */
	String version();
}
