package oracle.dbtools.ords.embed.http;

import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * A response whose body can be read back once it has been written.
 */
public interface ReadableHttpServletResponse extends HttpServletResponse {

	/**
	 * The body as text.
	 */
	String getBody();

	/**
	 * The body as bytes.
	 */
	InputStream getBodyStream();
}
