package oracle.dbtools.web.client;

import java.io.IOException;

/**
 * The credentials a {@link WebClient} presents: added to each request before it is sent.
 */
public interface WebClientCredential {

	/**
	 * @param request the request about to be sent
	 * @return the request, with the credentials added
	 * @throws IOException if the credentials cannot be obtained
	 */
	WebRequest.Builder configure(WebRequest.Builder request) throws IOException;
}
