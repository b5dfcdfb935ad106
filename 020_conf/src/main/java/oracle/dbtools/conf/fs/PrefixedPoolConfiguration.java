/*
 * Wraps a shared SecureConfiguration and delegates every call to it, qualifying the name with the
 * prefix and a "|" separator only for password and secret lookups; plain values, property names
 * and the map come from the wrapped configuration unchanged.
 */
package oracle.dbtools.conf.fs;

import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.core.secrets.TextSecret;

public class PrefixedPoolConfiguration implements SecureConfiguration {

  private final SecureConfiguration conf;
  private final String prefix;

  public PrefixedPoolConfiguration(final String prefix, SecureConfiguration global) {
    this.conf = global;
    this.prefix = prefix;
  }

  @Override
  public String get(final String name) {
    return conf.get(name);
  }

  @Override
  @Deprecated
  public String getPassword(final String name) {
    return conf.getPassword(prefix + "|" + name);
  }

  @Override
  public Iterable<String> propertyNames() {
    return conf.propertyNames();
  }

  @Override
  public TextSecret getSecret(String name) {
    // For prefix "pool1" and name "db.password", this reads the entry "pool1|db.password" from the
    // wrapped configuration.
    return conf.getSecret(prefix + "|" + name);
  }

  @Override
  public TextOrTextSecret getTextOrTextSecret(final String name) {
    return conf.getTextOrTextSecret(name);
  }

  @Override
  public Map<String, TextOrTextSecret> toMap() {
    return conf.toMap();
  }
}
