/*
 * Immutable holder that the social flow builds with the sign in method as idpName. Its certificate
 * checks response signatures, and its ssoUrl is where handleSAMl posts the request. Either value
 * may be null when the provider profile lacks it.
 */
package oracle.dbtools.onprem;

import oracle.dbtools.baas.crypto.BAASSecretHandler;

/**
 * What a BAAS project trusts of a SAML identity provider: its name, the PEM certificate its
 * responses are signed with, and the URL its sign in requests are posted to.
 */
public class SAMLCredentials implements BAASSecretHandler {
  private final String idpName;
  private final String certificate;
  private final String ssoUrl;

  public SAMLCredentials(String idpName, String certificate, String ssoUrl) {
    this.idpName = idpName;
    this.certificate = certificate;
    this.ssoUrl = ssoUrl;
  }

  public String getIdpName() {
    return idpName;
  }

  /**
   * @return the PEM certificate of the identity provider
   */
  public String getCertificate() {
    return certificate;
  }

  /**
   * @return the single sign on URL of the identity provider
   */
  public String getSsoUrl() {
    return ssoUrl;
  }

  @Override
  public String toString() {
    // Only the name is printed, which keeps the certificate and URL out of logs.
    return "SAMLCredentials [idpName=" + idpName + "]";
  }
}
