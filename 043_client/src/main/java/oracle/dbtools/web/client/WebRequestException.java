/*
 * An IOException that carries the failed request, and the response when one arrived; when built
 * from a response, it takes the request from that response.
 */
package oracle.dbtools.web.client;

import java.io.IOException;

/**
 * Raised when a web request fails: it could not be sent, or the response was an error.
 */
public class WebRequestException extends IOException {

	private static final long serialVersionUID = -4370425713880442316L;

	public WebRequestException(String message, WebRequest request) {
		super(message);
		this.request = request;
		this.response = null;
	}

	public WebRequestException(String message, WebResponse response) {
		super(message);
		this.request = response == null ? null : response.request();
		this.response = response;
	}

	/**
	 * @return the request, may be null
	 */
	public WebRequest request() {
		return request;
	}

	/**
	 * @return the response, null if there was none
	 */
	public WebResponse response() {
		return response;
	}

	/**
	 * Both fields are transient, so a serialized and restored exception has them null.
	 */
	private final transient WebRequest request;
	private final transient WebResponse response;
}
