/*
 * Holds the outcome of a schema check: the connection factory to use, the principal it maps to,
 * and the password it was built with. Builder copies a SchemaConnectionFactory through modify(). A
 * call to directConnection or proxyConnection then sets the schema and principal before build().
 * authenticate later compares a supplied user and password with the built factory's schema and the
 * stored password.
 */
package oracle.dbtools.common.jdbc.auth;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.core.secrets.TextSecret;

public class JDBCAuthenticatedSchema {
  private final TextSecret password;
  private final RoleBasedPrincipal principal;
  private final SchemaConnectionFactory target;

  private JDBCAuthenticatedSchema(SchemaConnectionFactory target, RoleBasedPrincipal principal,
      TextSecret password) {
    this.target = target;
    this.principal = principal;
    this.password = password;
  }

  public RoleBasedPrincipal authenticate(String user, TextSecret password) {
    String expectedUser = target.id().schema();
    TextSecret expectedPassword = this.password;
    // User names match ignoring case and passwords must be equal; any mismatch returns null rather
    // than throwing.
    if (expectedUser.equalsIgnoreCase(user) && expectedPassword.equals(password)) {
      return principal();
    } else {
      return null;
    }
  }

  public boolean isDirectConnection() {
    return !isProxiedConnection();
  }

  public boolean isProxiedConnection() {
    // Only the ORDS schema type counts as proxied; every other type, ORDS_AND_APEX included,
    // counts as direct.
    return SchemaType.ORDS == target().id().schemaType();
  }

  public RoleBasedPrincipal principal() {
    return this.principal;
  }

  public SchemaConnectionFactory target() {
    return this.target;
  }

  @Override
  public String toString() {
    return "JDBCAuthenticatedSchema [target=" + target + ", principal=" + principal + "]";
  }

  /**
   * Resolve ambiguity between secret / user name for password authentication
   */
  static Builder builder(SchemaConnectionFactory schema, TextSecret password) {
    return new Builder(schema, password);
  }

  /**
   * Resolve ambiguity between secret / user name for password authentication
   *
   */
  static class Builder {
    private final TextSecret password;
    private RoleBasedPrincipal principal;
    private final SchemaConnectionFactory.Builder target;

    Builder(SchemaConnectionFactory schema, TextSecret password) {
      this.target = schema.modify();
      this.password = password;
    }

    JDBCAuthenticatedSchema build() {
      // If neither directConnection nor proxyConnection was called, the built schema has a null
      // principal.
      return new JDBCAuthenticatedSchema(target.build(), principal, password);
    }

    Builder directConnection(RoleBasedPrincipal principal, TextSecret password) {
      // The target's schema becomes the principal's name, with the given password as its
      // credential.
      target.schema(principal.getName(), password);
      this.principal = principal;
      return this;
    }

    Builder proxyConnection(RoleBasedPrincipal principal, TextSecret password) {
      // Switches the target to the ORDS_PUBLIC_USER pool and the ORDS schema type and sets only
      // the schema name, with no password, on the target.
      target.poolType(PoolType.ORDS_PUBLIC_USER);
      target.schema(principal.getName()).schemaType(SchemaType.ORDS);

      this.principal = principal;
      return this;
    }
  }

}
