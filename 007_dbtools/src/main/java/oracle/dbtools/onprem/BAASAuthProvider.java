/*
 * Base for identity-provider sign-in: a provider holds the app secrets and a protocol strategy,
 * and getUserDetails passes the secrets to that strategy to produce the user JSON object.
 */
package oracle.dbtools.onprem;

import jakarta.json.JsonObject;

import java.security.SecureRandom;

import oracle.dbtools.baas.crypto.BAASSecretHandler;

public abstract class BAASAuthProvider {
  private static final SecureRandom SECURE_RANDOM = new SecureRandom();

  final BAASSecretHandler secrets;
  final AuthProtocol protocol;

  BAASAuthProvider(BAASSecretHandler secrets, AuthProtocol protocol) {
    this.secrets = secrets;
    this.protocol = protocol;
  }

  public JsonObject getUserDetails() throws AuthProtocolException {
    return protocol.getUserDetails(secrets);
  }

  interface AuthProtocol {
    JsonObject getUserDetails(BAASSecretHandler secrets)
            throws AuthProtocolException;
  }

  public enum Protocol {
    AUTH_CODE_FLOW,
    TOKEN_EXCHANGE,
    SAML_ASSERTION
  }

  /**
   * Builds an eight-character string of decimal digits; each digit is the last digit of a random
   * value from 0 to 99, so 47 gives '7' and 5 gives '5'.
   */
  static String generatePassword() {
    StringBuilder password = new StringBuilder();

    int passwordLength = 8;
    for (int i = 0; i < passwordLength; i++) {
      long randomValue = SECURE_RANDOM.nextInt(100);
      String digits = String.valueOf(randomValue);

      int len = digits.length();
      char lastDigit = digits.charAt(len - 1);

      password.append(lastDigit);
    }

    return password.toString();
  }
}
