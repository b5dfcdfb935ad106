/*
 * Authenticates database users against a schema connection factory, either through a callback
 * handler or from an explicit user and password. It also decides whether a single sign-on user may
 * use a schema. Each public entry checks canAuthenticateWith first, and the handler-based entries
 * also look for a result already recorded in the request's Services scope. A Guava cache keeps one
 * PoolAuthenticatedSchemas per pool identifier; PoolAuthenticatedSchemasLoader creates it on first
 * use, and it is replaced when its pool stops validating. PoolAuthenticatedSchemas rebuilds the
 * factory with the user's credentials, runs a JDBCSchemaChecker obtained from the overridable
 * schemaChecker method, and maps SQL error codes to INVALID_CREDENTIALS, UNKNOWN or a thrown
 * connection-pool exception.
 */
package oracle.dbtools.common.jdbc.auth;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.HttpServletRequestCallback;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeQualifier;

@Provides
public class JDBCAuthenticatedSchemas {

  private final String administratorRoleName;

  private final Log log;
  /**
   * Unbounded cache with no expiry, keyed by pool identifier; in this class an entry is removed
   * only by the invalidate call in authenticate.
   */
  private final Cache<DataSourceIdentifier, PoolAuthenticatedSchemas> poolAuthenticatedSchemas;
  private final RoleBasedPrincipals principals;
  private final boolean isServiceConsoleEnabled;

  // For unit testing
  public JDBCAuthenticatedSchemas(Log log, RoleBasedPrincipals principals, String administratorRoleName) {
    // On this path the service console flag is always false.
    this(log, principals, administratorRoleName, false);
  }

  @Inject
  public JDBCAuthenticatedSchemas(Log log, RoleBasedPrincipals principals,
      @Optional @Named("jdbc.auth.admin.role") String administratorRoleName,  @Optional @Named("feature.serviceconsole") Boolean isServiceConsoleEnabled) {
    this.log = log;
    this.principals = principals;
    this.poolAuthenticatedSchemas = CacheBuilder.newBuilder().build();
    this.administratorRoleName = administratorRoleName;
    // The optional flag is null when it is not configured, and that counts as disabled.
    this.isServiceConsoleEnabled = isServiceConsoleEnabled!=null ? isServiceConsoleEnabled : false;
  }

  /**
   * Authenticate against a proxy and get back an authenticated schema. Note : If
   * authentication fails a null schema will be returned with an error type
   * returned.
   */
  public JDBCAuthenticationResult authenticate(SchemaConnectionFactory target, CallbackHandler handler) {
    // A result already recorded in the request's Services scope is returned as it is, even a
    // failed one, and the handler is then never asked for credentials.
    JDBCAuthenticationResult existing = existing(handler);
    if (existing != null) {
      return existing;
    }

    NameCallback n = new NameCallback("username");
    PasswordCallback p = new PasswordCallback("password", false);
    Callback[] callbacks = new Callback[] { n, p };
    try {
      handler.handle(callbacks);
      String name = n.getName();
      char[] pwd = p.getPassword();
      TextSecret secret = SecretsUtil.toTextSecret(pwd, true);

      // If only the name or only the password is supplied, the result is UNKNOWN rather than a
      // credentials failure.
      if (name != null && secret != null) {
        return authenticate(target, name, secret);
      }

    } catch (UnsupportedCallbackException | IOException exc) {
      // The handler's checked failures are rethrown unchecked as IllegalStateException here,
      // whereas existing() only logs them.
      throw new IllegalStateException(exc);
    }
    return JDBCAuthenticationResult.unknown();
  }

  /**
   * Get the authenticated JDBC Schema for the SchemaTarget and container user. If
   * null no valid authentication could be found. No errors will be reported if
   * problems accessing pools occur.
   *
   * @param target        the target
   * @param user          the container user
   * @return null - no valid user found otherwise an authenticate schema
   */
  public JDBCAuthenticatedSchema authenticateSSO(SchemaConnectionFactory target, String user, CallbackHandler handler) {
    String schema = target.id().schema();
    // Single sign-on needs a schema named on the target itself; without one there is nothing to
    // check, so null is returned.
    if (schema == null) {
      return null;
    }
    if (canAuthenticateWith(target, user)) {
      JDBCAuthenticationResult existing = existing(handler);
      if (existing != null) {
        // A recorded AUTHENTICATED result is reused directly and a recorded INVALID_CREDENTIALS
        // result ends the attempt; UNKNOWN and any other value fall through to a fresh schema
        // check.
        switch (existing.getAuthResult()) {
        case AUTHENTICATED:
          return existing.getAuthenticatedSchema();
        case INVALID_CREDENTIALS:
          return null;
        case UNKNOWN:
        default:
          break;
        }
      }

      DataSourceIdentifier poolIdentifier = target.id().poolIdentifier();
      try {
        // Checked loader failures arrive as ExecutionException and are logged before returning
        // null. Unchecked ones, such as the IllegalStateException from the
        // PoolAuthenticatedSchemas constructor, arrive as Guava's UncheckedExecutionException,
        // which this method does not catch.
        PoolAuthenticatedSchemas poolAuthenticated = this.poolAuthenticatedSchemas.get(poolIdentifier,
            new PoolAuthenticatedSchemasLoader(target));

        // No password from the user is checked here: the checker runs with the target's own
        // credentials, and only a result with a non-null principal counts as success.
        JDBCAuthenticatedSchema authenticatedSchema = poolAuthenticated.authenticatedSchema(target);
        if (authenticatedSchema == null) {
          return null;
        } else {
          // If we've got an authenticated schema see if we can get a principal
          RoleBasedPrincipal principal = authenticatedSchema.principal();
          if (principal != null) {
            return authenticatedSchema;
          } else {
            return null;
          }
        }
      } catch (ExecutionException | SQLException e) {
        log.severe(e);
        return null;
      }
    }
    return null;
  }

  protected JDBCSchemaChecker schemaChecker(RoleBasedPrincipals principals, SchemaConnectionFactory schema,
      String administratorRoleName) throws SQLException {
    // Protected factory method, so a subclass can supply its own checker; the service console flag
    // set at construction is passed through.
    return new JDBCSchemaChecker(principals, schema, administratorRoleName, isServiceConsoleEnabled);
  }

  public JDBCAuthenticationResult authenticate(SchemaConnectionFactory target, String user, TextSecret password) {
    // Declared outside the try so that the catch blocks can pass it to
    // ConnectionPoolExceptions.from.
    DataSourceIdentifier poolIdentifier = null;

    if (canAuthenticateWith(target, user)) {
      try {

        poolIdentifier = target.id().poolIdentifier();
        PoolAuthenticatedSchemas poolAuthenticated = this.poolAuthenticatedSchemas.get(poolIdentifier,
            new PoolAuthenticatedSchemasLoader(target));

        boolean isPoolValid = true;
        try {
          // A validity check that throws is treated the same as an invalid pool.
          isPoolValid = poolAuthenticated.isValid();
        } catch (RuntimeException ex) {
          isPoolValid = false;
        }
        if (!isPoolValid) {
          // Invalidate the cached pool so we're not always failing validation
          // with an old cached pool.
          poolAuthenticatedSchemas.invalidate(poolIdentifier);
          // The reload runs the loader again, and its constructor again rejects a pool that is
          // still invalid unless that pool uses request credentials.
          poolAuthenticated = this.poolAuthenticatedSchemas.get(poolIdentifier,
              new PoolAuthenticatedSchemasLoader(target));
        }
        return poolAuthenticated.authenticate(user, password);
      } catch (UncheckedExecutionException e) {
        log.severe(e);
        throw ConnectionPoolExceptions.from(poolIdentifier, null, e);

      } catch (ExecutionException e) {
        log.severe(e);
        return new JDBCAuthenticationResult(null, e, JDBCAuthenticationResult.AuthResult.UNKNOWN);
      }
    }
    return JDBCAuthenticationResult.unknown();
  }

  /**
   * Returns null when there is no request, no Services scope, or when the handler fails. Inside a
   * scope it returns the first recorded result, which may be null.
   */
  private JDBCAuthenticationResult existing(CallbackHandler handler) {
    HttpServletRequestCallback r = new HttpServletRequestCallback();
    Callback[] callbacks = new Callback[] { r };

    try {
      handler.handle(callbacks);

      HttpServletRequest request = r.getRequest();
      if (request == null) {
        return null;
      }
      // The Services scope is looked up as a request attribute; a request without that attribute
      // yields null.
      Services scope = (Services) request.getAttribute(Services.SERVICES_ATTRIBUTE);
      if (scope != null) {
        JDBCAuthenticationResult existing = Iterables
            .first(scope.acquireAll(TypeQualifier.provides(JDBCAuthenticationResult.class), true));
        return existing;
      }

    } catch (UnsupportedCallbackException | IOException exc) {
      // Handler failures are only logged here, so a handler that cannot supply the request simply
      // turns off reuse of earlier results.
      log.warning(exc);
    }
    return null;
  }

  /**
   * Gate applied before any pool work: the factory must accept the user, then the target's schema
   * is resolved and checked under the authentication mode. For example, with target schema hr,
   * schema type DIRECT, mode ENABLED_SCHEMAS and no request credentials, user HR passes because
   * both sides are upper-cased, while user scott fails.
   */
  private static boolean canAuthenticateWith(SchemaConnectionFactory target, String user) {

    if (target.canAuthenticate(user)) {
      JDBCAuthenticationMode authenticationMode = target.authenticationMode();
      // Initial check at the request level
      String currentUser = target.id().schema();

      // For a DIRECT target with no schema in its id, the schema is read from the connection
      // descriptor and lower-cased; an SQLException at this point escapes as a RuntimeException.
      if (currentUser==null && (SchemaType.DIRECT.equals(target.id().schemaType()))) {
          try
          {
            currentUser = target.connectionDescriptor().getSchema().toLowerCase();
          }
          catch (SQLException e)
          {
            throw new RuntimeException(e);
          }
      }

      String schema = currentUser;
      // With no schema to compare against, only ANY_SCHEMA mode lets the user through.
      if (schema == null) {
        return JDBCAuthenticationMode.ANY_SCHEMA == authenticationMode;
      }

      if (target.useRequestCredentials()) {
        // Current user might be guessed from the associated alias but
        // really the username can be anything.
        return JDBCAuthenticationMode.ANY_SCHEMA == authenticationMode;
      } else {
        // OK, we can only authenticate as the identified user. We need
        // to check a few things:
        // 1. If the mode if DISABLED - we don't allow authentication.
        // 2. Check the schema type is ORDS, ORDS_AND_APEX or DIRECT.
        // 3. A simple match ignoring case.
        SchemaType schemaType = target.id().schemaType();
        return JDBCAuthenticationMode.DISABLED != authenticationMode
            && (SchemaType.ORDS == schemaType || SchemaType.ORDS_AND_APEX == schemaType
                || SchemaType.DIRECT == schemaType)
            && schema.toUpperCase().equals(user.toUpperCase());
      }
    }
    return false;
  }

  /**
   * Authenticator for one pool, kept in the cache; the wrapped factory is the template that each
   * login copies with the user's own credentials.
   */
  private class PoolAuthenticatedSchemas {
    private final SchemaConnectionFactory pool;

    PoolAuthenticatedSchemas(SchemaConnectionFactory pool) {
      if (pool == null) {
        throw new IllegalStateException(
            "Cannot construct a PoolAuthenticatedSchemas without a SchemaConnectionFactory");
      } else {
        try {
          // An invalid pool is rejected unless it uses request credentials. The
          // IllegalStateException thrown inside the try is also caught by the catch below, so
          // every rejection surfaces with the "throws an exception" message wrapping the first
          // one.
          if (!pool.isValid() && !pool.useRequestCredentials()) {
            throw new IllegalStateException("Cannot construct a PoolAuthenticatedSchemas with SchemaConnectionFactory:"
                + pool.id() + ", as is not valid.");
          }
        } catch (Exception e) {
          throw new IllegalStateException("Cannot construct a PoolAuthenticatedSchemas with SchemaConnectionFactory:"
              + pool.id() + ", as it throws an exception", e);
        }
        this.pool = pool;
      }
    }

    JDBCAuthenticationResult authenticate(String user, TextSecret secret) {
      try {
        // The pool factory is copied with the caller's user and secret, so the schema checker
        // below connects as that user.
        SchemaConnectionFactory schema = pool.modify().schema(user, secret).build();
        JDBCAuthenticatedSchema authenticatedSchema = authenticatedSchema(schema);
        if (authenticatedSchema == null) {
          return JDBCAuthenticationResult.unknown();
        }
        // Checks the name and secret again against the built schema, whose schema is now the
        // principal's name, so a principal named differently from the login user, ignoring case,
        // gives UNKNOWN.
        RoleBasedPrincipal principal = authenticatedSchema.authenticate(user, secret);
        if (principal == null) {
          return JDBCAuthenticationResult.unknown();
        }
        return new JDBCAuthenticationResult(authenticatedSchema, null,
            JDBCAuthenticationResult.AuthResult.AUTHENTICATED);
      } catch (SQLRecoverableException e) {
        // Recoverable SQL failures are caught before the general handler, so they always become
        // connection-pool exceptions, even for pools that use request credentials.
        log.warning(createMessage(user, e));
        throw ConnectionPoolExceptions.from(pool.id(), null, e);
      } catch (Exception e) {
        if (e instanceof SQLException) {
          int error = ((SQLException) e).getErrorCode();
          // Error code 1017, or any SQL error when the pool uses request credentials, counts as
          // invalid credentials; for example, error 28000 on a request-credentials pool still
          // gives INVALID_CREDENTIALS because this test comes first.
          if (1017 == error || pool.useRequestCredentials()) {
            log.fine(createMessage(user, e));
            return new JDBCAuthenticationResult(null, e, JDBCAuthenticationResult.AuthResult.INVALID_CREDENTIALS);
          } else if (isTargetUserError(error)) {
            // If we get some specific target errors we will actually
            // return an unknown result.
            log.info(createMessage(user, e));
            return JDBCAuthenticationResult.unknown();
          } else if (isPasswordExpiredTargetError(error)) {
            // Error 28001 is rethrown with the extra flag set to true; other SQL errors and
            // non-SQL exceptions are rethrown without it.
            throw ConnectionPoolExceptions.from(pool.id(), null, e, true);
          } else {
            throw ConnectionPoolExceptions.from(pool.id(), null, e);
          }
        }
        throw ConnectionPoolExceptions.from(pool.id(), null, e);
      }
    }

    private boolean isTargetUserError(int error) {
      return error == 28000;
    }

    private boolean isPasswordExpiredTargetError(int error) {
      return error == 28001;
    }

    private String createMessage(String user, Exception cause) {
      return "Exception authenticating user:" + user + " . " + cause.getLocalizedMessage();
    }

    @SuppressWarnings("unused")
    private JDBCAuthenticatedSchemasException createJDBCAuthenticatedSchemasException(String user, Exception cause) {
      return new JDBCAuthenticatedSchemasException(createMessage(user, cause), cause);
    }

    private class JDBCAuthenticatedSchemasException extends Exception {
      private static final long serialVersionUID = 3463314892071142823L;

      public JDBCAuthenticatedSchemasException(String message, Exception cause) {
        super(message, cause);
      }
    }

    /**
     * Turns a checker result into an authenticated schema. Prohibited users get null and
     * ORDS-enabled schemas get a proxy connection. Any other schema gets a direct connection only
     * when the pool's mode is ANY_SCHEMA or the schema type is DIRECT, and null otherwise.
     */
    private JDBCAuthenticatedSchema authenticatedSchema(SchemaConnectionFactory schema) throws SQLException {
      JDBCSchemaChecker checker = schemaChecker(principals, schema, administratorRoleName);

      JDBCSchemaChecker.SchemaStatus status = checker.check();
      if (status.prohibitedUser) {
        // OK - let's not be authenticated.
        return null;
      }

      RoleBasedPrincipal schemaPrincipal = status.principal;

      // The secret is read from the schema being checked, which for password logins is the
      // caller's secret set in authenticate.
      TextSecret secret = schema.id().secret();
      JDBCAuthenticatedSchema.Builder authenticatedSchema = JDBCAuthenticatedSchema.builder(schema, secret);

      if (status.ordsEnabled) {
        authenticatedSchema.proxyConnection(schemaPrincipal, secret);
      } else {
        // The mode is taken from the cached pool template, not from the per-user copy.
        JDBCAuthenticationMode authenticationMode = pool.authenticationMode();
        if (JDBCAuthenticationMode.ANY_SCHEMA == authenticationMode
            || SchemaType.DIRECT.equals(schema.id().schemaType())) {
          authenticatedSchema.directConnection(schemaPrincipal, secret);
        } else {
          return null;
        }
      }
      return authenticatedSchema.build();
    }

    private boolean isValid() {
      return pool.isValid();
    }
  }

  private class PoolAuthenticatedSchemasLoader implements Callable<PoolAuthenticatedSchemas> {
    private final SchemaConnectionFactory target;

    private PoolAuthenticatedSchemasLoader(SchemaConnectionFactory target) {
      this.target = target;
    }

    @Override
    public PoolAuthenticatedSchemas call() throws Exception {
      return new PoolAuthenticatedSchemas(target);
    }
  }
  private final String SERVICE_CONSOLE_ENABLED = "feature.serviceconsole";
}
