/*
 * Decides whether a JWT offered for exchange authenticates a console administrator. verify parses
 * the token once without and once with signature checks, and builds an AutonomousDatabaseJWT from
 * the verified payload. It then requires, in order, a cloud identity match, a usable subject and a
 * CONSOLE_ADMIN role, and the first check that fails is logged and gives an invalid result. On
 * success the subject becomes a client identifier, which is wrapped in a principal with a fixed
 * set of roles. The JSONWebToken verifier is built once in the constructor and shared by every
 * call.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.json.JsonObject;

import java.time.Clock;
import java.util.List;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.AutonomousDatabaseJWT;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.jwt.InvalidTimeValueException;
import oracle.dbtools.auth.jwt.JSONWebToken;
import oracle.dbtools.auth.privileges.builtin.BuiltInRoles;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Verifies a supplied JSON Web Token (JWT) offered for exchange. A token that
 * matches the cloud identity and carries the CONSOLE_ADMIN role yields a
 * principal with the SQL Developer, SODA Developer, SQL Administrator,
 * Console Admin and vector database roles.
 */
@Provides
public class OCISignInExchangeTokenAuthenticator {

  /**
   * Compared field by field against the token's claims in verifyCloudIdentity.
   */
  private final CloudIdentity cloudIdentity;
  private final JSONWebToken jwt;
  private final Log log;
  private final RoleBasedPrincipals principals;

  private static final String SSO_SUBJECT = "SSO";
  private static final String CONSOLE_ADMIN_ROLE = "CONSOLE_ADMIN";
  private static final String OCID_USER_PREFIX = "ocid1.user.";

  /**
   * The verifier holds the public key, the allowed token age and the clock, so the age and time
   * checks in verify use the injected clock and the configured age.
   */
  @Inject
  public OCISignInExchangeTokenAuthenticator(
      @Named("security.jwt.publicKey") final String publicKeyB64,
      @Named("security.token.exchange.jwt.allowed.age") final TimeDuration allowedAge,
      final RoleBasedPrincipals principals,
      final Log log, final Clock clock, final CloudIdentity cloudIdentity) {
    this.principals = principals;
    this.log = log;
    this.jwt = JSONWebToken.builder().allowedAge(allowedAge).clock(clock).log(log).publicKeyB64(
        publicKeyB64).build();
    this.cloudIdentity = cloudIdentity;
  }

  protected AuthenticationResult verify(final String token) {
    try {
      /*
       * The token is parsed twice:
       * - once without verification, rejecting a malformed token
       * - once verifying the token using the public key
       */
      JsonObject unverifiedJsonPayload = jwt.parse(token,false);
      // A token that cannot be parsed at all is rejected by throwing
      // BadTokenExchangeRequestException, not by returning an invalid result.
      if (unverifiedJsonPayload == null) {
        throw new BadTokenExchangeRequestException(27003);
      }

      // Only a non-null result of the verifying parse goes on; a null result falls through to the
      // invalid result at the end.
      JsonObject jsonPayload = jwt.parse(token);
      if (jsonPayload != null) {
        AutonomousDatabaseJWT.Builder builder = AutonomousDatabaseJWT.builder();
        AutonomousDatabaseJWT adbJWT = builder.token(jsonPayload).build();
        if (verifyCloudIdentity(adbJWT)) {
          String subjectIdentity = verifySubjectIdentity(adbJWT);
          if (subjectIdentity != null) {
            List<AutonomousDatabaseJWT.Role> roles = adbJWT.roles();
            if (!roles.isEmpty()) {
              for (AutonomousDatabaseJWT.Role roleObject : roles) {
                // Role names are compared case-sensitively; the first CONSOLE_ADMIN entry returns
                // at once and any other roles in the token are ignored.
                if (CONSOLE_ADMIN_ROLE.equals(roleObject.name)) {
                  return validResult(clientIdentifier(subjectIdentity));
                }
              }
              log.info(
                  "SignInExchangeTokenAuthenticator - JSON Web Token roles does not specify required CONSOLE_ADMIN role");
            } else {
              log.info(
                  "SignInExchangeTokenAuthenticator - JSON Web Token does not specify any roles");
            }
          }
        }
      }
    } catch (InvalidTimeValueException failure) {
      // A token whose time claims fail validation is logged, with the detail at fine level, and
      // treated as invalid instead of propagating the exception.
      log.info(
          "SignInExchangeTokenAuthenticator - JSON Web Token due to an invalid time property");
      log.fine(failure);
    }
    return AuthenticationResult.invalid();
  }

  protected AuthenticationResult validResult(final String clientIdentifier) {
    // The principal is named by the client identifier, and its five roles are the same whatever
    // else the token lists.
    RoleBasedPrincipal principal = principals.builder(clientIdentifier).add(
        "SQL Developer").
        add("SODA Developer").
        add("SQL Administrator").
        add("Console Admin").
        add(BuiltInRoles.VEC_DB).
        build();
    return AuthenticationResult.valid(principal);
  }

  /**
   * Subject "SSO" with cloud username "user1" gives "user1"; a subject with no cloud username is
   * returned as is; any non-SSO subject that also has a cloud username gives null, and so does SSO
   * with no cloud username.
   */
  protected String verifySubjectIdentity(final AutonomousDatabaseJWT adbJWT) {
    String subject = adbJWT.sub();
    if (subject == null) {
      log.info("SignInExchangeTokenAuthenticator - JSON Web Token subject is not specified");
      return null;
    }

    String cloudUsername = adbJWT.cloudUsername();
    // A cloud username is accepted only together with the SSO subject.
    if (cloudUsername != null && !SSO_SUBJECT.equals(subject)) {
      log.info("SignInExchangeTokenAuthenticator - JSON Web Token subject is not SSO");
      return null;
    }

    if (SSO_SUBJECT.equals(subject)) {
      if (cloudUsername == null) {
        log.info(
            "SignInExchangeTokenAuthenticator - JSON Web Token does not specify a cloud username for SSO subject");
        return null;
      }
      return cloudUsername;
    }
    return subject;
  }

  private String clientIdentifier(String subjectIdentity) {
    // The prefix check ignores case. Example: "ocid1.user.oc1.abc" has its last '.' at index 14,
    // so "abc" is returned; subjects without the prefix, such as cloud usernames, come back
    // unchanged.
    if (subjectIdentity != null && subjectIdentity.toLowerCase().startsWith(OCID_USER_PREFIX)) {
      // derive a user identifier as ocid1.user.oc1.username --> username
      int lastSeparatorIndex = subjectIdentity.lastIndexOf('.');
      if (lastSeparatorIndex > 0 && lastSeparatorIndex < subjectIdentity.length()) {
        return subjectIdentity.substring(lastSeparatorIndex + 1);
      }
    }
    return subjectIdentity;
  }

  private boolean verifyCloudIdentity(final AutonomousDatabaseJWT adbJWT) {
    // Each pair matches only when both sides are null or both are equal. The database name and
    // tenant are compared case-sensitively, and the database OCID is compared with the token's
    // cloud database name ignoring case; the first mismatch is logged and returns false.
    if (cloudIdentity.databaseName() == null && adbJWT.databaseName() == null
        || cloudIdentity.databaseName() != null && cloudIdentity.databaseName().equals(
        adbJWT.databaseName())) {
      if (cloudIdentity.databaseOCID() == null && adbJWT.cloudDatabaseName() == null
          || cloudIdentity.databaseOCID() != null && cloudIdentity.databaseOCID().equalsIgnoreCase(
          adbJWT.cloudDatabaseName())) {
        if (cloudIdentity.tenantOCID() == null && adbJWT.tenantName() == null
            || cloudIdentity.tenantOCID() != null && cloudIdentity.tenantOCID().equals(
            adbJWT.tenantName())) {
          return true;
        } else {
          log.info(
              "SignInExchangeTokenAuthenticator - JSON Web Token"
                  + " tenant name does not match the Cloud Identity tenant OCID");
        }
      } else {
        log.info(
            "SignInExchangeTokenAuthenticator - JSON Web Token"
                + " cloud database name does not match the Cloud Identity database OCID");
      }
    } else {
      log.info(
          "SignInExchangeTokenAuthenticator - JSON Web Token"
              + " database name does not match the Cloud Identity database name");
    }
    return false;
  }
}
