/*
 * Holds a registered client as plain public fields that callers fill and read directly, with no
 * checks; hasLogo starts false and scopes starts as an empty set. toString leaves out the secret,
 * the URIs and the email.
 */
package oracle.dbtools.oauth;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * An OAuth2 client as registered in the product metadata. Durations are in seconds; a null duration
 * means the configured default.
 */
public class OAuthClient {
    public String name;
    public String clientId;
    public String secret;
    public String redirectUri;
    public String supportUri;
    public String email;
    public BigDecimal dbId;
    public Boolean hasLogo = Boolean.FALSE;
    public BigDecimal tokenDuration;
    public BigDecimal refreshDuration;
    public BigDecimal codeDuration;
    public OAuthProviderImpl.ResponseType responseType;
    /**
     * The token endpoint allows the client_credentials grant only when this is CLIENT_CRED.
     */
    public OAuthProviderImpl.AuthFlow authFlow;
    /**
     * The privileges the client asks for.
     */
    public Set<Scope> scopes = new HashSet<Scope>();

    @Override
    public String toString() {
        return "OAuthClient [name=" + name + ", clientId=" + clientId + ", dbId=" + dbId + ", responseType=" + responseType
                + ", authFlow=" + authFlow + "]";
    }
}
