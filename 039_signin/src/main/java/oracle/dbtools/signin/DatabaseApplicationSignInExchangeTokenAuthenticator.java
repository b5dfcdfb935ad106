/*
 * Turns a token-exchange JWT into an authenticated principal when the token was issued by
 * DATABASE_APPLICATION. When the configured authenticators are DATABASE, verify first has the
 * database decode the token through ords.decode_jwt and checks its iss and sub claims. It then
 * parses the token locally with the configured allowed age and clock and checks the same claims
 * again. validResult turns the subject into a principal with fixed developer roles, and
 * isAdministrator adds administrator roles when the connected user holds DBA or PDB_DBA. Decode
 * and claim failures raise BadTokenExchangeRequestException with code 27003, while a time-claim
 * failure or the disabled setting returns an invalid result.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.spi.JsonProvider;
import jakarta.json.stream.JsonParsingException;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Clock;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.jwt.InvalidTimeValueException;
import oracle.dbtools.auth.jwt.JSONWebToken;
import oracle.dbtools.auth.privileges.builtin.BuiltInRoles;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class DatabaseApplicationSignInExchangeTokenAuthenticator {
	private final Connection conn;
	private final JsonProvider jsonProvider;
	private final JSONWebToken jwt;
	private final Log log;
	private final RoleBasedPrincipals principals;
	private final JWTAuthenticators tokenAuthenticators;
	/**
	 * In this JDBC escape, parameter 1 receives the function result as VARCHAR and parameter 2 is
	 * the token.
	 */
	private static final String CALL_ORDS_DECODE_JWT = "{ ? = call ords.decode_jwt(?)} ";
	/**
	 * CON_ID 1 is the root container and CON_ID 0 is a non-container database; every other ID is
	 * treated as a PDB.
	 */
	private static final String CDB_OR_PDB = "select decode(sys_context('USERENV','CON_ID'),0,'NON-CDB',1,'CDB','PDB') TYPE from DUAL";
	private static final String ISSUER_CLAIM = "iss";
	private static final String ISSUER_DATABASE_APPLICATION = "DATABASE_APPLICATION";
	private static final String SUBJECT_CLAIM = "sub";
	/**
	 * Counts grants of the named role to the current user; the binary NLSSORT comparison matches
	 * the name exactly, so "DBA" and "dba" differ.
	 */
	private static final String USER_ROLES_PRIVS = "select count(1) from sys.user_role_privs where nlssort(granted_role,'NLS_SORT=BINARY') = nlssort(?,'NLS_SORT=BINARY')";
	private static final String VALIDATION_FUNCTION = "{ ? = call case when %s(?) then 'TRUE' else 'FALSE' end }";
	private static final String VERIFY_FUNCTION_EXISTS = "select sys.dbms_assert.sql_object_name('%s') from dual";

	/**
     * @param allowedAge length of time a token is allowed to be valid for
	 */
	@Inject
	public DatabaseApplicationSignInExchangeTokenAuthenticator(@Named("ords") Connection conn,
															   @Named("security.token.exchange.jwt.allowed.age") TimeDuration allowedAge,
															   RoleBasedPrincipals principals,
															   Log log, Clock clock, @Named("security.jwt.authenticators")JWTAuthenticators tokenAuthenticators) {
		this.principals = principals;
		this.log = log;
		// The allowed age and clock go to the local parser, whose time checks can raise
		// InvalidTimeValueException in verify.
		this.jwt = JSONWebToken.builder().allowedAge(allowedAge).clock(clock).log(log).build();
		this.conn = conn;
		this.jsonProvider = JsonProvider.provider();
		this.tokenAuthenticators = tokenAuthenticators;
	}
	
	/**
	 * Check the validity of the token
	 * <ul>
	 * <li>Does the token exist ?</li>
	 * <li>Is it validated by the DB ?</li>
	 * <li>Is the issuer and subject as expected ?</li>
	 * </ul>
	 * @return AuthenticationResult.
	 */
	protected AuthenticationResult verify(String token) {
	    // With any other authenticator setting, both checks are skipped and the result is invalid.
	    if (tokenAuthenticators == JWTAuthenticators.DATABASE) {
            try {
                JsonObject decodedPayload = decodeJWT(token);
                // The first gate uses the database-decoded payload: iss must equal
                // DATABASE_APPLICATION exactly and a sub claim must be present.
                if (decodedPayload != null && decodedPayload.containsKey(ISSUER_CLAIM) && ISSUER_DATABASE_APPLICATION.equals(decodedPayload.getString(ISSUER_CLAIM))
                        && decodedPayload.containsKey(SUBJECT_CLAIM)) {

                    // Issuer verification in the parser is off; the issuer is instead compared
                    // right after by plain equality.
                    JsonObject jsonPayload = jwt.parse(token, /* don't verify issuer */ false);
                    if (jsonPayload!=null && ISSUER_DATABASE_APPLICATION.equals(jsonPayload.getString(ISSUER_CLAIM)) && jsonPayload.containsKey(SUBJECT_CLAIM)) {
                        // The subject comes from the locally parsed payload, not from the
                        // database-decoded one.
                        return validResult(jsonPayload.getString(SUBJECT_CLAIM));
                    }

                }

                // Reached when either payload fails its claim checks; this exception is not caught
                // here, because only InvalidTimeValueException is, so it propagates to the caller.
                throw new BadTokenExchangeRequestException(27003);
            } catch (InvalidTimeValueException e) {
                log.info("DatabaseApplicationSignInExchangeTokenAuthenticator - JSON Web Token can not be used due to an invalid time property");
                log.fine(e);
            }
        } else {
	        log.fine("DatabaseApplicationSignInExchangeTokenAuthenticator - Feature disabled");
        }
		// Reached only after an invalid time claim or when the database authenticator is not
		// configured.
		return AuthenticationResult.invalid();
	}
	
	/**
	 * Either returns the parsed payload or throws: a null or empty function result, an SQL error
	 * and unparseable JSON all become BadTokenExchangeRequestException(27003), so callers see one
	 * failure type.
	 */
	protected JsonObject decodeJWT(String token) {
	    try (CallableStatement stmt = conn.prepareCall(CALL_ORDS_DECODE_JWT)) {
	         stmt.registerOutParameter(1, Types.VARCHAR);
	         stmt.setString(2, token);
	         stmt.execute();
	         String json = stmt.getString(1);
	         if (NullOrEmpty.nullOrEmpty(json)) {
	        	 log.info("DatabaseApplicationSignInExchangeTokenAuthenticator - JSON Web Token can not be verified by the database. Function call returns null or empty string.");
	        	 throw new BadTokenExchangeRequestException(27003);
	         }
	         try (JsonReader payloadJsonReader = jsonProvider.createReader(new StringReader(json))) {
	        	 final JsonObject payload =	payloadJsonReader.readObject();
 	        	 return payload;
	        }
		} catch (JsonParsingException e) {
			log.info("DatabaseApplicationSignInExchangeTokenAuthenticator - JSON Web Token returned by DB function can not be parsed. Is it a valid JSON structure?");
			log.info(e);
			throw new BadTokenExchangeRequestException(27003);
		} catch (SQLException e) {
			log.info("DatabaseApplicationSignInExchangeTokenAuthenticator - JSON Web Token can not be verified by the database");
			log.fine(e);
			throw new BadTokenExchangeRequestException(27003);
		}
	}
	
	/**
	 * Every valid subject gets SQL Developer and SODA Developer; administrators also get SQL
	 * Administrator and VEC_DB.
	 */
	protected AuthenticationResult validResult(String subject) {
		final RoleBasedPrincipal.Builder principalBuilder = principals.builder(subject);
		principalBuilder.add("SQL Developer");
		principalBuilder.add("SODA Developer");
		if (isAdministrator()) {
			principalBuilder.add("SQL Administrator");
			principalBuilder.add(BuiltInRoles.VEC_DB);
		}
		return AuthenticationResult.valid(principalBuilder.build());
	}

	/**
	 * Picks the role to look for: below version 12 it is DBA; from 12 on, a PDB connection uses
	 * PDB_DBA, while CDB and NON-CDB keep DBA. For example, a version 19 PDB checks PDB_DBA, and a
	 * count above zero means administrator.
	 */
	private boolean isAdministrator() {
		try {
			Integer dbMajorVersion = conn.getMetaData().getDatabaseMajorVersion();
			String administratorRole = "DBA";
			if (dbMajorVersion >= 12) {
				try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(CDB_OR_PDB)) {
					if (rs.next() && "PDB".equals(rs.getString(1))) {
						administratorRole = "PDB_DBA";
					}
				}
			}
			try (PreparedStatement stmt = conn.prepareStatement(USER_ROLES_PRIVS)) {
				 stmt.setString(1, administratorRole);
		        try (ResultSet rs = stmt.executeQuery()) {
		        	if (rs.next() && rs.getInt(1)>0) {
		        		return true;
		        	}
		        }
			}
		} catch (SQLException e) {
			log.fine(e);
		}
		return false;
	}
}
