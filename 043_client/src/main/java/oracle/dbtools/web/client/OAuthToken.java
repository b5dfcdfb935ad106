/*
 * Parses an OAuth token response into an immutable token. It writes that token into a request's
 * Authorization header as the token type, a space and the access token.
 */
package oracle.dbtools.web.client;

import java.io.IOException;
import java.time.Duration;
import java.util.Objects;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * An access token issued by an OAuth token endpoint, sent in the Authorization header.
 */
public final class OAuthToken {

	/**
	 * A null token type becomes Bearer; a null access token throws NullPointerException.
	 */
	OAuthToken(String accessToken, String tokenType, Duration expiresIn) {
		this.accessToken = Objects.requireNonNull(accessToken);
		this.tokenType = tokenType == null ? BEARER : tokenType;
		this.expiresIn = expiresIn;
	}

	/**
	 * Reads a token response: {@code {"access_token": ..., "token_type": ..., "expires_in": ...}}.
	 *
	 * @param responseBody the JSON body
	 * @return the token
	 * @throws IOException if the body is not a token response
	 */
	static OAuthToken read(String responseBody) throws IOException {
		JsonNode root = new ObjectMapper().readTree(responseBody);
		// The null check covers a body that parses to no tree; a missing or non-string
		// access_token is rejected with IOException.
		JsonNode accessToken = root == null ? null : root.get("access_token");
		if (accessToken == null || !accessToken.isTextual()) {
			throw new IOException("The token response has no access_token");
		}
		JsonNode tokenType = root.get("token_type");
		JsonNode expiresIn = root.get("expires_in");
		// token_type is optional, and a missing expires_in gives a zero duration rather than a
		// failure.
		return new OAuthToken(accessToken.asText(), tokenType == null ? null : tokenType.asText(),
				Duration.ofSeconds(expiresIn == null ? 0 : expiresIn.asLong()));
	}

	/**
	 * Sets the Authorization header of the request to this token.
	 */
	public WebRequest.Builder addTo(WebRequest.Builder request) {
		// Replaces any existing Authorization value; with type Bearer and token abc the header is
		// "Bearer abc".
		request.setHeader("Authorization", tokenType + " " + accessToken);
		return request;
	}

	/**
	 * @return how long the token is valid from when it was issued
	 */
	public Duration expiresIn() {
		return expiresIn;
	}

	@Override
	public String toString() {
		// The token itself is never shown.
		return "OAuthToken [tokenType=" + tokenType + ", expiresIn=" + expiresIn + "]";
	}

	private final String accessToken;
	private final String tokenType;
	private final Duration expiresIn;

	private static final String BEARER = "Bearer";
}
