/*
 * verify either returns, letting the request through, or throws the nested Exception, whose public
 * statusCode gives the status to answer. Inside this interface the nested name hides
 * java.lang.Exception, so extends uses the full name.
 */
package oracle.dbtools.baas;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks that a request may use a BAAS project.
 */
public interface BAASVerifier {

	/**
	 * @throws BAASVerifier.Exception with the status to answer when the request is refused
	 */
	void verify(HttpServletRequest req) throws BAASVerifier.Exception;

	/**
	 * A refusal, with the HTTP status to answer.
	 */
	class Exception extends java.lang.Exception {
		private static final long serialVersionUID = 1L;

		public final int statusCode;

		public Exception(int statusCode, String message) {
			super(message);
			this.statusCode = statusCode;
		}
	}
}
