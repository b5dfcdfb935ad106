package oracle.dbtools.onprem;

import oracle.dbtools.baas.crypto.BAASSecretHandler;

/**
 * What a BAAS project trusts of a SAML identity provider: its name and the PEM certificate its
 * responses are signed with.
 */
public class SAMLCredentials implements BAASSecretHandler {
  private final String idpName;
  private final String certificate;

  public SAMLCredentials(String idpName, String certificate) {
    this.idpName = idpName;
    this.certificate = certificate;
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

  @Override
  public String toString() {
    return "SAMLCredentials [idpName=" + idpName + "]";
  }
}
