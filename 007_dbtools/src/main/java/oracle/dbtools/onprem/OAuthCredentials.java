/*
 * Immutable pair of client id and client secret read by the OAuth2 flows. toString prints only the
 * id, so logging an instance, or a map that holds one, leaves the secret out.
 */
package oracle.dbtools.onprem;

import oracle.dbtools.baas.crypto.BAASSecretHandler;

/**
 * The client id and secret a BAAS project is registered with at an OAuth2 sign in provider.
 */
public class OAuthCredentials implements BAASSecretHandler {
  private final String clientId;
  private final String clientSecret;

  public OAuthCredentials(String clientId, String clientSecret) {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }

  public String getClientId() {
    return clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  @Override
  public String toString() {
    // the secret is never shown
    return "OAuthCredentials [clientId=" + clientId + "]";
  }
}
