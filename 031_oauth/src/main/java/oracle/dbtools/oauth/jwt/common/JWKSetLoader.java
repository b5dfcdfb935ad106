/*
 * Fetches a JSON Web Key Set over HTTP for one JWT profile and builds a JWKSet from it, as a
 * Callable so it can be run on demand. call reads the URL, the size limit and both timeouts from
 * the profile, downloads the body as UTF-8 text and passes it to parseJWKSet, which makes one JWK
 * per entry of the keys array. Every failure comes out as a JWKSetReadException.
 */
package oracle.dbtools.oauth.jwt.common;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonStructure;
import jakarta.json.JsonValue;
import jakarta.json.spi.JsonProvider;

import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.oauth.jwt.profile.common.JWTProfile;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.WebClients;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebResponse;

public class JWKSetLoader implements Callable<JWKSet> {
	private final JWTProfile jwtProfile;
	private final Log log;

	public JWKSetLoader(JWTProfile jwtProfile, Log log) {
		IllegalArgumentChecker.ifNullOrEmptyThrowIAE(jwtProfile);
		this.jwtProfile = jwtProfile;
		this.log = log;
	}

	@Override
	public JWKSet call() throws Exception {
		return getJWKSet();
	}

	private JWKSet getJWKSet() throws JWKSetReadException {
		return new JWKSet(
				parseJWKSet(getJWKSet(jwtProfile.getJWKURL(), jwtProfile.getJWKSMaxSize(),
						jwtProfile.getJWKSConnectionTimeout(), jwtProfile.getJWKSReadTimeout())));
	}

	private String getJWKSet(URL jwkURL, int maxReadSize, TimeDuration maxConnectionTimeout,
			TimeDuration maxReadTimeout) throws JWKSetReadException {
		try {
			WebRequest request = WebClients.getInstance().client(jwkURL.toURI())
					.request(jwkURL.toURI())
					.connectionTimeout(maxConnectionTimeout)
					.readTimeout(maxReadTimeout)
					.build();
			WebResponse response = request.call();
			// Any status other than exactly 200, such as 204 or 404, is rejected; because it is
			// thrown inside the try, it reaches the caller wrapped by the generic handler below.
			if (200 != response.status()) {
				throw new JWKSetReadException(
						"ORDS could not acquire the JWK definition from the jwk_url provided. A Web request for JWK Set returned an unexpected status code: "
								+ response.status() + " for " + jwkURL
								+ ". Please ensure the jwk_url is public and accessible from the ORDS server.");
			}
			log.info("Web request for JWK Set successful: " + jwkURL);
			return new String(readResponse(response, maxReadSize), StandardCharsets.UTF_8);
		} catch (ConnectException e) {
			throw new JWKSetReadException(
					"ORDS could not acquire the JWK definition from the jwk_url provided. A Web request for JWK Set returned an unexpected result: Connection refused for "
							+ jwkURL + ". Please ensure the jwk_url is public and accessible from the ORDS server.");
		} catch (Exception e) {
			throw new JWKSetReadException(e);
		}
	}

	private static List<JWK> parseJWKSet(String jwkSet) throws JWKSetReadException {
		IllegalArgumentChecker.ifNullOrEmptyThrowIAE(jwkSet);

		JsonProvider jsonProvider = JsonProvider.provider();
		List<JWK> jwks = new ArrayList<>();
		try (JsonReader jwkSetReader = jsonProvider.createReader(new StringReader(jwkSet))) {
			JsonStructure jsonStructure = jwkSetReader.read();
			JsonObject jsonObject = jsonStructure.asJsonObject();
			JsonArray keysArray = jsonObject.getJsonArray("keys");
			// An empty keys array yields an empty list; a missing keys member makes getJsonArray
			// return null, and the resulting failure is caught below.
			for (JsonValue jwk : keysArray) {
				try {
					// Each entry is turned back into JSON text for JWK to parse.
					jwks.add(new JWK(jwk.toString()));
				} catch (Exception e) {
					throw new JWKSetReadException(e);
				}
			}
		} catch (Exception e) {
			throw new JWKSetReadException(e);
		}
		return jwks;
	}

	/**
	 * At most maxSizeToRead bytes are read, so a larger set reaches the parser cut short.
	 */
	private static byte[] readResponse(WebResponse response, int maxSizeToRead) throws IOException {
		return response.body()
				.readNBytes(maxSizeToRead);
	}
}
