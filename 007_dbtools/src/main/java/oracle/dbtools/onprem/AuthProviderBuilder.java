package oracle.dbtools.onprem;

import java.util.Map;

import oracle.dbtools.baas.crypto.BAASSecretHandler;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Builds the provider of a sign in method: saml_... methods are SAML identity providers, github and
 * facebook the OAuth2 providers of those names.
 */
public class AuthProviderBuilder {
  private static final String SAML_PREFIX = "saml_";
  private static final String GITHUB = "github";
  private static final String FACEBOOK = "facebook";

  private final String method;
  private final BAASAuthProvider.Protocol protocol;
  private final Log log;
  private String token;
  private String authCode;
  private String redirectUri;
  private String samlResponse;
  private Map<String, String> sessionMap;
  private BAASSecretHandler credential;

  /**
   * @param method   the sign in method
   * @param protocol how the user's proof of sign in is checked
   * @param log      the log
   */
  public AuthProviderBuilder(String method, BAASAuthProvider.Protocol protocol, Log log) {
    this.method = method;
    this.protocol = protocol;
    this.log = log;
  }

  /** The access token to exchange (TOKEN_EXCHANGE). */
  public AuthProviderBuilder setToken(String token) {
    this.token = token;
    return this;
  }

  /** The authorization code to exchange (AUTH_CODE_FLOW). */
  public AuthProviderBuilder setAuthCode(String authCode) {
    this.authCode = authCode;
    return this;
  }

  /** The redirect URI the authorization code was sent to (AUTH_CODE_FLOW) or the AuthnRequest named as Issuer (SAML_ASSERTION). */
  public AuthProviderBuilder setRedirectUri(String redirectUri) {
    this.redirectUri = redirectUri;
    return this;
  }

  /** The SAMLResponse posted back (SAML_ASSERTION). */
  public AuthProviderBuilder setSAMLResponse(String samlResponse) {
    this.samlResponse = samlResponse;
    return this;
  }

  /** The values of the sign in session, with the samlRequestId the response must answer (SAML_ASSERTION). */
  public AuthProviderBuilder setSessionMap(Map<String, String> sessionMap) {
    this.sessionMap = sessionMap;
    return this;
  }

  /** The project's secrets for the method. */
  public AuthProviderBuilder setCredential(BAASSecretHandler credential) {
    this.credential = credential;
    return this;
  }

  /**
   * @throws IllegalArgumentException the method does not support the protocol, or the credential
   *                                  is not of the kind the method needs
   */
  public BAASAuthProvider build() {
    if (method == null) {
      throw new IllegalArgumentException("No sign in method");
    }
    if (method.startsWith(SAML_PREFIX)) {
      if (protocol != BAASAuthProvider.Protocol.SAML_ASSERTION) {
        throw unsupported();
      }
      return new SAMLAuthProvider(credential(SAMLCredentials.class),
          new SAMLAuthProvider.SAMLAssertion(samlResponse, redirectUri, sessionMap, log));
    }
    if (GITHUB.equalsIgnoreCase(method)) {
      switch (protocol) {
        case AUTH_CODE_FLOW:
          return new GithubAuthProvider(credential(OAuthCredentials.class), new GithubAuthProvider.AuthCodeFlow(authCode, log));
        case TOKEN_EXCHANGE:
          return new GithubAuthProvider(credential(OAuthCredentials.class), new GithubAuthProvider.TokenExchange(token, log));
        default:
          throw unsupported();
      }
    }
    if (FACEBOOK.equalsIgnoreCase(method)) {
      switch (protocol) {
        case AUTH_CODE_FLOW:
          return new FacebookAuthProvider(credential(OAuthCredentials.class),
              new FacebookAuthProvider.AuthCodeFlow(authCode, redirectUri, log));
        case TOKEN_EXCHANGE:
          return new FacebookAuthProvider(credential(OAuthCredentials.class), new FacebookAuthProvider.TokenExchange(token, log));
        default:
          throw unsupported();
      }
    }
    throw unsupported();
  }

  private <T extends BAASSecretHandler> T credential(Class<T> type) {
    if (!type.isInstance(credential)) {
      throw new IllegalArgumentException("The credentials of " + method + " are not " + type.getSimpleName());
    }
    return type.cast(credential);
  }

  private IllegalArgumentException unsupported() {
    return new IllegalArgumentException("Sign in method " + method + " does not support " + protocol);
  }
}
