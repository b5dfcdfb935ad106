/*
 * Supplies shared behaviour for secure configurations: default-value lookup, prefix handling for
 * passwords and secrets, and equality, hashing and printing based on property values. Equality and
 * hashing both go through plainText, which rebuilds the configuration as a ConfigurationMap with
 * secret properties wrapped as SecretImpl, and then compare or hash its map form. toString lists
 * each property but masks secret values.
 */
package oracle.dbtools.conf;

import java.util.Iterator;

import oracle.dbtools.common.SecretImpl;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;

/**
* Base implementation of the <code>SecureConfiguration</code> interface. This class implements the default methods of the interface.
*/
public abstract class ConfigurationBase implements SecureConfiguration {

  @Override
  public boolean equals(Object obj) {
    // Delegates to the static equals, so any SecureConfiguration is compared by the same
    // property-map rule.
    SecureConfiguration self = this;
    return equals(self, obj);
  }

  @Override
  public final String get(String name, String defaultValue) {
    String value = get(name);
    // Only a missing value falls back to the default; an empty string is returned as is.
    if (value == null) {
      return defaultValue;
    }

    return value;
  }

  /**
   * Use this method to retrieve a property.
   *
   * @see #getSecret(String)
   *
   * @param name
   *          the property name.
   * @return the value, or <code>null</code> if the property is not specified.
   */
  @Override
  @Deprecated
  public String getPassword(String name) {
    String value = get(name);
    if (value != null) {
      // A leading '@' is stripped and the rest is passed through Passwords.comingIn, e.g. "@xyz"
      // becomes Passwords.comingIn("xyz").
      if (value.startsWith("@")) {
        value = value.substring(1);
        value = Passwords.comingIn(value);
      }
      
      // Checked after the '@' step, so a converted value that starts with '!' is also handled; the
      // '!' is warned about and then dropped.
      if (value.startsWith("!")) {
        FallbackLog.log()
            .warning(
                "Secrets marked for obfuscation using ! at the start of the value is no longer supported, use 'ords config secret " + name + "' instead");
        value = value.substring(1);
      }

    }
    return value;
  }
  
  @Override
  public TextSecret getSecret(String name) {
    // Reading through TextOrTextSecret means plain and secret-stored values both yield a
    // TextSecret; a missing property gives null.
    TextSecret secret = getTextOrTextSecret(name) != null ? getTextOrTextSecret(name).getSecret() : null;
    if (secret != null) {
      // Same prefix rules as getPassword, but applied to the secret without turning it into a
      // String; here '@' is only stripped and nothing else is applied.
      if (secret != null && SecretsUtil.startWith(secret, '@')) {
        secret = SecretsUtil.subTextSecret(secret, 1);
      }
      
      if (secret != null && SecretsUtil.startWith(secret, '!')) {
        FallbackLog.log()
            .warning(
                "Secrets marked for obfuscation using ! at the start of the value is no longer supported, use 'ords config secret " + name + "' instead");
        secret = SecretsUtil.subTextSecret(secret, 1);
      }
    }
    
    return secret;
  }
  
  @Override
  public int hashCode() {
    // Hashes the same plain-text map that equals compares, keeping equal configurations at equal
    // hash codes.
    ConfigurationBase self = this;
    return hashCode(self);
  }
  
  @Override
  public final String toString() {
    StringBuilder b = new StringBuilder();
    b.append("{");
    // An explicit iterator adds the separator only between entries, e.g. {a=1, b=*********}.
    Iterator<String> iter = propertyNames().iterator();
    while (iter.hasNext()) {
      String name = iter.next();
      TextOrTextSecret value = getTextOrTextSecret(name);
      b.append(name);
      b.append("=");
      // A null value prints as just "name="; values that report isSecret are replaced by
      // asterisks.
      if (value != null) {
        if (value.isSecret()) {
          b.append("*********");
        } else {
          b.append(value.getText());
        }
      }
      
      if (iter.hasNext()) {
        b.append(", ");
      }
    }
    b.append("}");
    return b.toString();
  }
  
  
  /**
   * Equality ignores the concrete class: two configurations are equal when their plainText maps
   * are equal, and any object that is not a SecureConfiguration is unequal.
   */
  public static boolean equals(SecureConfiguration conf, Object obj) {
    if (conf == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    if (!(obj instanceof SecureConfiguration)) {
      return false;
    }

    SecureConfiguration other = (SecureConfiguration) obj;
    ConfigurationMap thisProperties = ConfigurationBase.plainText(conf);
    ConfigurationMap otherProperties = ConfigurationBase.plainText(other);
    return thisProperties.toMap().equals(otherProperties.toMap());
  }

  /**
   * Generate a hash code for a configuration.
   *
   * @param conf
   *          the configuration.
   *
   * @return the hash code.
   */
  public static int hashCode(SecureConfiguration conf) {
    ConfigurationMap props = ConfigurationBase.plainText(conf);
    return props.toMap().hashCode();
  }

  /**
   * A key is treated as secret if a CredentialConfiguration input says so, or else if its name
   * matches the secure-setting rule; secret keys are stored as a new SecretImpl from getSecret,
   * others as returned by getTextOrTextSecret.
   */
  static ConfigurationMap plainText(SecureConfiguration input) {
    CredentialConfiguration secrets = input instanceof CredentialConfiguration ? (CredentialConfiguration) input : null;
    ConfigurationMap.Builder plainTextBuilder = ConfigurationMap.builder();
    for (String key : input.propertyNames()) {
      plainTextBuilder.add(key, secrets != null && secrets.isSecret(key) ? new SecretImpl(secrets.getSecret(key))
          : (isSecret(key) ? new SecretImpl(input.getSecret(key)) : input.getTextOrTextSecret(key)));
    }

    return plainTextBuilder.build();
  }

  /**
   * Decides by property name alone, through SecretsUtil.isSecureSetting.
   */
  public static boolean isSecret(String name) {
    return SecretsUtil.isSecureSetting(name);
  }
}
