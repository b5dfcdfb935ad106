/*
 * Obtains an etcd access token by posting a user name and decrypted password as JSON to the
 * gateway's authentication URI. get never throws: it returns a valid MaybeValid holding the token,
 * or an invalid one holding the exception. Failures are first mapped to exception subclasses by
 * HTTP status, and timeouts are mapped to the unavailable case. Instances come from two factories:
 * one takes the user and secret directly, the other splits them from wallet basic credentials.
 * Equality and hash cover the secret, URI and user but not the clock.
 */
package oracle.dbtools.web.client.etcd;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Clock;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.MaybeValidSupplier;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.web.client.WebClient;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebResponse;

public class EtcdAuthTokenRequest implements MaybeValidSupplier<EtcdAuthToken> {

    private final URI authEtcdUri;
    private final transient Clock clock;
    private final TextSecret secret;
    private final String user;

    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * Package-private; outside callers build instances through the tokenRequest factories.
     */
    EtcdAuthTokenRequest(Clock clock, URI authEtcdUri, String user, TextSecret secret) {
        this.authEtcdUri = authEtcdUri;
        this.user = user;
        this.secret = secret;
        this.clock = clock;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && this.getClass() == obj.getClass()) {
            EtcdAuthTokenRequest other = (EtcdAuthTokenRequest) obj;
            if (this.secret == null) {
                if (other.secret != null) {
                    return false;
                }
            } else if (!this.secret.equals(other.secret)) {
                return false;
            }
            if (this.authEtcdUri == null) {
                if (other.authEtcdUri != null) {
                    return false;
                }
            } else if (!this.authEtcdUri.equals(other.authEtcdUri)) {
                return false;
            }
            if (this.user == null) {
                if (other.user != null) {
                    return false;
                }
            } else if (!this.user.equals(other.user)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public MaybeValid<EtcdAuthToken> get() {
        try {
            // Each call builds a new client whose base URI is the authentication URI, so no
            // connection state carries over between calls.
            WebClient client = WebClient.builder(FallbackLog.log(), authEtcdUri).build();
            WebRequest request = requestTokenFromEtcd(client);
            try {
                WebResponse response = request.call();
				ContentType contentType = ContentType.contentType(response.header(HEADER_CONTENT_TYPE));
				// All three checks must pass; a 200 with, for example, a text/html type goes to
				// the error mapping and becomes the generic EtcdAuthTokenRequestException.
				if ( response.status() == HttpURLConnection.HTTP_OK && contentType != null && contentType.matches(ContentTypes.JSON)) {
                    // The body stream is closed by the try-with-resources once it has been read
                    // fully as UTF-8.
                    try (InputStream content = response.body()) {
                        String tokenResponse = new String(content.readAllBytes(), StandardCharsets.UTF_8);
                        EtcdAuthToken authToken = EtcdAuthToken.read(tokenResponse);
                        return MaybeValid.valid(clock, authToken);
                    }
                } else {
                    // The mapped exception is thrown and then caught by the outer handler, so it
                    // ends up inside the invalid result.
                    throw EtcdAuthTokenRequestError(response);
                }
            } catch (SocketTimeoutException timeoutException) {
                throw new EtcdAuthTokenEndpointNotAvailableException(request, timeoutException);
            }
        } catch (Exception e) {
            return MaybeValid.invalid(clock, EtcdAuthToken.class, e);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (this.secret == null ? 0 : this.secret.hashCode());
        result = prime * result + (this.authEtcdUri == null ? 0 : this.authEtcdUri.hashCode());
        result = prime * result + (this.user == null ? 0 : this.user.hashCode());
        return result;
    }

    /**
     * Builds the POST without sending it. The password is decrypted on each call and placed in a
     * body built with Jackson, so quotes or backslashes in either value are escaped.
     */
    public WebRequest requestTokenFromEtcd(WebClient client) throws IOException {
        // Decrypt the secret to get the plain text password
        String plainTextSecret = SecretsUtil.decryptSecret(secret);

        // Create the JSON body for the authentication request, escaping the values
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode body = mapper.createObjectNode();
        // A null user is written as a JSON null.
        body.put("name", user);
        body.put("password", plainTextSecret);
        String jsonBody = mapper.writeValueAsString(body);

        try (ByteArrayInputStream requestBodyStream = new ByteArrayInputStream(jsonBody.getBytes(StandardCharsets.UTF_8))) {
            // Each request gets a fresh random identifier from SecureEntropy through ecid.
            WebRequest request = client.post(authEtcdUri, requestBodyStream, HEADER_CONTENT_TYPE, "application/json")
                    .ecid(SecureEntropy.getInstance().randomIdentifier())
                    .build();

            return request;
        }
    }
    
    /**
     * Codes 400 and 401 map to the bad-request type, and 502, 503 and 504 to the unavailable type.
     * Every other code, including a 200 with the wrong content type, maps to the base type.
     */
    private IOException EtcdAuthTokenRequestError(WebResponse response) throws IOException {
        // Map specific HTTP status codes to relevant exceptions
        return switch (response.status()) {
            case HttpURLConnection.HTTP_BAD_REQUEST, HttpURLConnection.HTTP_UNAUTHORIZED ->
                new EtcdAuthBadRequestException(response);
            case HttpURLConnection.HTTP_UNAVAILABLE, HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_GATEWAY_TIMEOUT ->
                new EtcdAuthTokenEndpointNotAvailableException(response);
            default ->
                new EtcdAuthTokenRequestException(response);
        };
    }

    public static EtcdAuthTokenRequest tokenRequest(Clock clock, URI authEtcdUri, String user, TextSecret password) throws IOException {
        return new EtcdAuthTokenRequest(clock, authEtcdUri, user, password);
    }

    /**
     * Credentials are looked up in the wallet by baseUri but sent to authEtcdUri. A missing half
     * of the pair becomes a null user or secret.
     */
    public static EtcdAuthTokenRequest tokenRequest(Clock clock, URI baseUri, URI authEtcdUri, Wallet wallet) throws IOException {
        TextOrTextSecret[] basicCredentials = getCredentials(wallet, baseUri);

        String username = basicCredentials[0] != null ? basicCredentials[0].getText() : null;
        TextSecret secret = basicCredentials[1] != null ? basicCredentials[1].getSecret() : null;

        return new EtcdAuthTokenRequest(clock, authEtcdUri, username, secret);
    }
    /**
     * Rejects credentials that are absent or contain no ':'. Otherwise it splits on that
     * character; callers read element 0 as the user name text and element 1 as the secret.
     */
    private static TextOrTextSecret[] getCredentials(Wallet wallet, URI baseUri) throws IOException {
        TextSecret basicCredentials = wallet.getBasicCredentials(baseUri);
        
        if (basicCredentials == null || !SecretsUtil.contains(basicCredentials, ':')) {
            throw new IOException("Error cannot read basic credentials from the wallet");
        }
        return SecretsUtil.splitBasicCredentials(basicCredentials, ':');
    }

}
