/*
 * Checks an OAuth client id and secret against the database. The base class gathers the
 * credentials and decides whether the request is a client authentication at all, then calls verify
 * here. verify calls ORDS_METADATA.oauth.verify_client, which returns a cursor of role names. A
 * non-null cursor yields a valid client principal carrying those roles, and a null one yields
 * unknown. SQL failures become OAuth server errors.
 */
package oracle.dbtools.oauth;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

/**
 * Implementation that verifies OAuth2 client name and secret.
 * 
 *
 */
@Provides
@Priority(ring = 3, value = Integer.MAX_VALUE)
public class OAuthClientAuthenticator extends OAuthClientAuthenticatorBase implements Authenticator {

    private final Connection conn;
    private final OAuthProvider provider;

    /**
     * @param conn
     *            connection to access the verify_client OAuth API.
     * @param principals
     *            - factory for principals.
     */
    @Inject
    OAuthClientAuthenticator(@Named("ords") Connection conn, RoleBasedPrincipals principals, OAuthProvider provider) {
        super(principals);
        this.conn = conn;
        this.provider = provider;
    }


    @Override
    protected AuthenticationResult verify(String clientId, TextSecret clientSecret){
        provider.checkORDSAvailable();

        boolean valid = false;
        // Parameter 1 receives the returned cursor, and parameters 2 and 3 carry the client id and
        // secret.
        try(CallableStatement stmt = conn.prepareCall("begin ? := ORDS_METADATA.oauth.verify_client(p_client_identifier => ?, p_client_secret => ?); end;")){

            stmt.registerOutParameter(1, OracleTypes.CURSOR);
            stmt.setString(2, clientId);
            // The secret is decrypted just before binding, so the stored call receives plain text.
            stmt.setString(3, SecretsUtil.decryptSecret(clientSecret));

            stmt.execute();
            try(ResultSet rs = ((OracleCallableStatement)stmt).getCursor(1)) {
                // A null cursor means the client did not verify. This returns unknown rather than
                // invalid, so the base class does not raise invalid_client.
                valid = rs != null;
                if (valid) {
                    List<String> roles = new ArrayList<>();
                    // Each row's "name" column becomes one role. For example, two rows give two
                    // roles, plus the fixed client role added by clientPrincipal.
                    while (rs.next()){
                        roles.add(rs.getString("name"));
                    }
                    String[] clientRoles = roles.toArray(new String[0]);
                    RoleBasedPrincipal clientPrincipal = clientPrincipal(clientId, clientRoles);
                    return AuthenticationResult.valid(clientPrincipal);
                } else {
                    return unknown();
                }
            }
        } catch (SQLException e){
            throw OAuthException.serverError(e);
        }
    }

}
