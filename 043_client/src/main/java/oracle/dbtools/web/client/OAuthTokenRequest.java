/*
 * Posts the grant parameters to the token endpoint through a fresh client that has no credentials
 * of its own, then parses a 200 response into an OAuthToken. The grant type decides whether
 * username and password are sent. The client credentials mode decides whether the client id and
 * secret go in the body or in a basic header. Every failure comes back as an invalid result
 * stamped with the clock, never as an exception.
 */
package oracle.dbtools.web.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.MaybeValidSupplier;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Requests an access token from an OAuth token endpoint, with the client credentials or password
 * grant.
 */
public final class OAuthTokenRequest implements MaybeValidSupplier<OAuthToken> {

	OAuthTokenRequest(Clock clock, URI tokenEndpoint, String clientId, TextSecret clientSecret,
			OAuthCredential.GrantType grantType, String username, TextSecret password,
			OAuthCredential.ClientCredentialsMode mode, OAuthCredential.RequestPayloadFormat format) {
		this.clock = clock;
		this.tokenEndpoint = Objects.requireNonNull(tokenEndpoint);
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.grantType = grantType;
		this.username = username;
		this.password = password;
		this.mode = mode;
		this.format = format;
	}

	/**
	 * @return the token, or the failure to get it
	 */
	@Override
	public MaybeValid<OAuthToken> get() {
		try {
			WebClient client = WebClient.builder(FallbackLog.log(), tokenEndpoint).build();
			Map<String, String> parameters = new LinkedHashMap<>();
			// The LinkedHashMap keeps insertion order, so the body lists grant_type, then username
			// and password, then client_id and client_secret.
			parameters.put("grant_type", grantType.text());
			if (OAuthCredential.GrantType.PASSWORD == grantType) {
				parameters.put("username", username);
				parameters.put("password", text(password));
			}
			if (OAuthCredential.ClientCredentialsMode.REQUEST_BODY == mode) {
				parameters.put("client_id", clientId);
				parameters.put("client_secret", text(clientSecret));
			}
			// post reads the whole body into the request before returning.
			WebRequest.Builder request = client.post(tokenEndpoint, body(parameters));
			format.addTo(request);
			request.setHeader("Accept", "application/json");
			// Basic mode adds the client id and secret as a header, after the body has been built
			// without them.
			if (OAuthCredential.ClientCredentialsMode.BASIC == mode) {
				new HttpBasicClientCredential(clientId, clientSecret).configure(request);
			}
			WebResponse response = request.build().call();
			// Only status 200 is accepted; any other status, even another 2xx, raises
			// WebRequestException, which the catch below turns into an invalid result.
			if (response.status() != HttpURLConnection.HTTP_OK) {
				throw new WebRequestException("The token endpoint " + tokenEndpoint + " answered with status " + response.status(),
						response);
			}
			try (InputStream content = response.body()) {
				return MaybeValid.valid(clock, OAuthToken.read(new String(content.readAllBytes(), StandardCharsets.UTF_8)));
			}
		} catch (IOException | RuntimeException e) {
			// RuntimeException is caught as well, so even a null grant type or format ends up as
			// an invalid result instead of an exception.
			return MaybeValid.invalid(clock, OAuthToken.class, e);
		}
	}

	/**
	 * Identity rests on the endpoint, client id, grant type and username. Secrets, mode and format
	 * are left out, and hashCode uses the same four fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof OAuthTokenRequest)) {
			return false;
		}
		OAuthTokenRequest other = (OAuthTokenRequest) obj;
		return tokenEndpoint.equals(other.tokenEndpoint) && Objects.equals(clientId, other.clientId)
				&& grantType == other.grantType && Objects.equals(username, other.username);
	}

	@Override
	public int hashCode() {
		return Objects.hash(tokenEndpoint, clientId, grantType, username);
	}

	@Override
	public String toString() {
		return "OAuthTokenRequest [tokenEndpoint=" + tokenEndpoint + ", clientId=" + clientId + ", grantType=" + grantType + "]";
	}

	/**
	 * JSON format writes the map as one object; otherwise the map is form-encoded in UTF-8, so a
	 * map {a="b c", d="e"} becomes a=b+c&d=e.
	 */
	private InputStream body(Map<String, String> parameters) throws IOException {
		String body;
		if (OAuthCredential.RequestPayloadFormat.JSON == format) {
			body = new ObjectMapper().writeValueAsString(parameters);
		} else {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(String.valueOf(parameter.getValue()), StandardCharsets.UTF_8));
			}
			body = form.toString();
		}
		return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
	}

	private static String text(TextSecret secret) {
		return secret == null ? "" : secret.map(String::new);
	}

	/**
	 * The clock and both secrets are transient, so they are left out of any serialized form.
	 */
	private final transient Clock clock;
	private final URI tokenEndpoint;
	private final String clientId;
	private final transient TextSecret clientSecret;
	private final OAuthCredential.GrantType grantType;
	private final String username;
	private final transient TextSecret password;
	private final OAuthCredential.ClientCredentialsMode mode;
	private final OAuthCredential.RequestPayloadFormat format;
}
