package oracle.dbtools.common.http;

/**
 * The status of an HTTP response.
 */
public interface StatusLine {
	/**
	 * @return the status code, e.g. 404
	 */
	int statusCode();
}
