/*
 * Serves OAuth client lookup, approvals, sessions, token revocation and redirects by querying the
 * ords_metadata views and calling stored functions in ORDS_METADATA.OAUTH over one injected JDBC
 * connection. Client lookups read one client row, check it, map its text columns onto the nested
 * enums, and then attach scopes from its privileges through setClientScopes. Approval,
 * pending-approval and token lookups pass their ids to removeInvalidApproval, which throws
 * invalidGrant when the stored privileges no longer hold. An authorization ends in
 * setBearerTokenAndRedirect: tokens are minted, stored through createUserSession, and the client
 * is sent back by a thrown RedirectException. createUserSession, deleteUserSession and
 * createApproval (only when the client has scopes) commit on the shared connection themselves, and
 * several methods use -1 as the "no id" value.
 */
package oracle.dbtools.oauth;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.jdbc.ClobReader;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Forms;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.Readers;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.principals.cache.PrincipalsCache;
import oracle.dbtools.rest.principals.cache.PrincipalsCacheException;
import oracle.dbtools.rest.resource.cache.SchemaCaches;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * Holds no per-request state beyond the injected connection and principals cache, so each method
 * prepares and closes its own statements and must be called with the connection open.
 */
@Provides
public class OAuthProviderImpl implements OAuthProvider {

  /**
   * Used only by setBearerTokenAndRedirect, to mint either an access-token-only set or an
   * authorization-code set, chosen by the client's response type.
   */
  private final AccessTokensFactory accessTokensFactory;

    /**
     * Approval states, stored as the enum name and parsed by exact string comparison in
     * checkForExistingApproval and sessionAndApprovalByToken; any other stored text leaves the
     * parsed status null.
     */
    public static enum Status {
      APPROVED,
      DENIED,
      PENDING;
    };

    /**
     * Chooses which stored validity function removeInvalidApproval calls: PENDING checks the
     * privileges of a pending approval, REGULAR those of a stored approval.
     */
    public  static enum ApprovalType {
        PENDING,
        REGULAR;
    };

    /**
     * Matched by exact name against the auth_flow column; a value that matches none leaves
     * OAuthClient.authFlow null, which validateRedirect treats like a flow needing no redirect
     * URI.
     */
    public static enum AuthFlow {
    	AUTH_CODE, // authorization code
    	CLIENT_CRED, // client credentials
		EXCHANGE, // exchange
		IMPLICIT, // implicit
		PASSWORD; // password
    };
    
    /**
     * UNKNOWN is assigned only just before invalidRequest is thrown, so every client this class
     * returns carries TOKEN or CODE.
     */
    public static enum ResponseType {
		CODE,
		TOKEN,
		UNKNOWN;
	};
    
    /**
     * Values of the status column in ords_version; isORDSAvailable counts only the four
     * in-progress states as unavailable, so the error states and unrecognized text still count as
     * available.
     */
    public enum ORDSStatus {
		AVAILABLE,
		UNAVAILABLE,
		INSTALLING,
		UPGRADING,
		VALIDATING,
		UNINSTALLING,
		INSTALL_ERROR,
		UPGRADE_ERROR,
		VALIDATE_ERROR,
		UNINSTALL_ERROR
	};
    
  /**
   * The single connection shared by every method; a commit issued by one method also commits any
   * work another left pending on it.
   */
  private final Connection conn;
  private final Log LOG;
  /**
   * Renders a principal's roles as the text stored with a new session.
   */
  private final RoleBasedPrincipals principals;
  /**
   * Builds Scope objects from privilege rows in setClientScopes.
   */
  private final Scopes scopes;
  /**
   * Resolved once for the mapped schema in the constructor and then used by accessGranted to
   * resolve bearer tokens.
   */
  private final PrincipalsCache principalsCache;
  
  /**
   * The out-of-band redirect value; redirectUri rewrites it to the relative native page.
   */
  private final static String NATIVE_CLIENT_REDIRECT = "urn:ietf:wg:oauth:2.0:oob";
  
  /**
   * Replaces a null or empty support URI in verifyAndGetClient, so a client from that path carries
   * a non-null supportUri.
   */
  private final static String DEFAULT_EMPTY_VALUE = "";

  /**
   * The principals cache is fetched here for the given schema target, so one instance serves one
   * schema.
   */
  @Inject
  public OAuthProviderImpl(@Named("ords") Connection conn, Log log, RoleBasedPrincipals principals, Scopes scopes,
      AccessTokensFactory accessTokensFactory, SchemaCaches schemas, URLMappingTargetIdentifier schema) {
    this.conn = conn;
    this.LOG = log;
    this.principals = principals;
    this.principalsCache = schemas.schemaCache(schema).principals();
    this.scopes = scopes;
    this.accessTokensFactory = accessTokensFactory;
  }

  @Override
  public boolean isORDSAvailable() {
	  boolean isAvailable = false;
	  try (PreparedStatement stmt = conn.prepareStatement(""
			  + "select status from ords_metadata.ords_version"); ResultSet rs = stmt.executeQuery()) {
		  boolean hasNext = rs.next();
		  if(hasNext) {
			  String rawStatus = rs.getString("status");			  
			  isAvailable = 
					  !ORDSStatus.INSTALLING.name().equals(rawStatus) &&
					  !ORDSStatus.UPGRADING.name().equals(rawStatus) &&
					  !ORDSStatus.VALIDATING.name().equals(rawStatus) &&
					  !ORDSStatus.UNINSTALLING.name().equals(rawStatus);
		  }
	  } catch (SQLException e) {
		  int sqlErrorCode = e.getErrorCode();
		  if(sqlErrorCode == 904 || sqlErrorCode == 942) { //column or view not found
			  LOG.finest("[OAuth] Potential mismatch of ORDS version: status column or ords_version view missing.");
			  isAvailable = true; //allow the OAuth operations. Could have unexpected results if database not set up properly
		  } else {
			  LOG.finest("[OAuth] Unexpected error determining if ORDS is available for OAuth operations.");
			  // Any other SQL error becomes an HTTP error response exception rather than a false
			  // result.
			  throw JDBCServletResponseExceptions.handle(e);
		  }
	  }
	  return isAvailable;
  }

  @Override
  public void checkORDSAvailable() {
	  // Guard form of isORDSAvailable: a false result is turned into a service-unavailable OAuth
	  // error.
	  if(!isORDSAvailable()) {
		  throw OAuthException.serviceUnavailable();
	  }	  
  }
  
  @Override
  public RoleBasedPrincipal accessGranted(final String bearerToken) {
    // A null bearer token skips the cache entirely and yields a null principal.
    RoleBasedPrincipal p = null;
    if (bearerToken != null) {
      try {
        // The cache may consult the database through conn; its failures arrive either as
        // SQLException or wrapped in another exception.
        p = principalsCache.getPrincipal(conn, principals, bearerToken);
      }
      catch (SQLException e) {
        throw OAuthException.serverError(e);
      }
      catch(Exception e) {
    	  // Only a PrincipalsCacheException cause is mapped; invalid client is checked before
    	  // service unavailable, and every other failure falls through to a server error.
    	  if(e.getCause() instanceof PrincipalsCacheException) {
    		  PrincipalsCacheException error = (PrincipalsCacheException)e.getCause();
    		  if(error.isInvalidClient()) {
    			  throw OAuthException.invalidClient(true); 
    		  }
    		  if(error.isServiceUnavailable()) {
    			  throw OAuthException.serviceUnavailable(); 
    		  }
    	  }
		throw OAuthException.serverError(e);
      }
    }
    return p;
  }

  @Override
  public OAuthApproval checkForExistingApproval(String user, OAuthClient dbClient) {
    OAuthProviderImpl.Status status = null;
    BigDecimal id = null;
    
    // Only the first matching row is read; with no row the returned approval has null status and
    // null id.
    try (PreparedStatement stmt = conn.prepareStatement(""
        + "select * from ords_metadata.user_ords_approvals where user_name = ? and icon_id = ?")){

      stmt.setString(1, user);
      stmt.setBigDecimal(2, dbClient.dbId);
      try (ResultSet rs = stmt.executeQuery()) {

          boolean hasNext = rs.next();
          if(hasNext) {
            String rawStatus = rs.getString("status");
            id = rs.getBigDecimal("approval_id");
            // Client-credentials clients skip privilege revalidation; for the others an approval
            // whose privileges are no longer valid aborts here with invalidGrant before its status
            // is parsed.
            if (id != null && id.compareTo(BigDecimal.ZERO) > 0 && !OAuthProviderImpl.AuthFlow.CLIENT_CRED.equals(dbClient.authFlow)) {
              removeInvalidApproval(id, ApprovalType.REGULAR);
            }
            if(Status.APPROVED.name().equals(rawStatus)) {
              status = Status.APPROVED;
            } else if(Status.DENIED.name().equals(rawStatus)) {
              status = Status.DENIED;
            } else if(Status.PENDING.name().equals(rawStatus)) {
              status = Status.PENDING;
            }
          }
      }
    } catch (SQLException e) {
      throw JDBCServletResponseExceptions.handle(e);
    }
    return new OAuthApproval(status, id, user);
  }
  
  @Override
  public BigDecimal checkForExistingPendingApproval(String state, String user) {
    BigDecimal pendingId = null;
    try {
    	// Looks up a pending approval by the state value and its creator; the method returns null
    	// when no row matches.
    	try (PreparedStatement stmt = conn.prepareStatement(""
				+ "select * from ords_metadata.user_ords_pending_approvals where state = ? and pending_created_by = ?")) {
    		stmt.setString(1, state);
    		stmt.setString(2, user);
    		try (ResultSet rs = stmt.executeQuery()) {
    			boolean hasNext = rs.next();

    			if (hasNext) {
    				pendingId = rs.getBigDecimal("pending_id");
    				// ids below one are not valid pending ids, treat them as no pending approval
    				if (pendingId.compareTo(BigDecimal.ONE) < 0) {
    					pendingId = null;
    				}

					// An invalid pending approval throws invalidGrant from removeInvalidApproval,
					// so a returned id has passed that check.
					if (pendingId != null) {
						/*
						 * Checks that the privileges of the pending approval are still valid
						 */
						removeInvalidApproval(pendingId, ApprovalType.PENDING);
					}
    			}
    		}
    	}
      // Returned from inside the try so SQL failures during the check still map to a server error.
      return pendingId;
    } catch (SQLException e) {
      throw OAuthException.serverError(e);
    }
  }
  
  @Override
  public OAuthApproval createApproval(String state, String user, OAuthClient client, Status status) {
    // Overwritten by the stored function's result; -1 only matters for pendingId below.
    BigDecimal approvalId = BigDecimal.valueOf(-1L);
    BigDecimal pendingId = BigDecimal.valueOf(-1L); /* Invalid pendingId by default, kept when no state
                                                      parameter is present.
                                                      */
    
    try(CallableStatement approvalCall = conn.prepareCall(""
        + "begin :return_value := ORDS_METADATA.OAUTH.CREATE_APPROVAL(:tenant, :status, :client_db_id); end;")) {

      // The function's return value is registered as parameter 1, so user, status and client id
      // are bound at positions 2 to 4.
      approvalCall.registerOutParameter(1, Types.NUMERIC);
      approvalCall.setString(2, user);
      approvalCall.setString(3, status.name());
      approvalCall.setBigDecimal(4, client.dbId);

      approvalCall.execute();
      approvalId = approvalCall.getBigDecimal(1);

      // Without state no pending row is made and pendingId stays -1.
      if(state != null) {
        pendingId = createPendingApproval(state, user, approvalId);
      }

      StringBuilder statement = new StringBuilder("");
      // With no scopes no privilege block runs and no commit is issued here.
      if(!client.scopes.isEmpty()) {
        statement.append("begin \n");
        for(int i = 0; i < client.scopes.size(); i++) {
          // One call per scope in a single anonymous block records every privilege in one round
          // trip; each call takes three positional parameters.
          statement.append("ORDS_METADATA.OAUTH.CREATE_APPROVAL_PRIVILEGE(p_editing_user => ?, p_approval_id => ?, p_privilege_id => ?); \n");
        }
        statement.append("end; \n");

        try(CallableStatement scopesCall = conn.prepareCall(statement.toString())) {
          // Advances by three per scope, so with two scopes the binds are user, approval,
          // privilege, user, approval, privilege at positions 1 to 6; the scopes come from a Set,
          // but each triple stands alone so iteration order does not matter.
          int paramCount = 1;
          for(Scope scope : client.scopes) {
            scopesCall.setString(paramCount++, user);
            scopesCall.setBigDecimal(paramCount++, approvalId);
            scopesCall.setBigDecimal(paramCount++, scope.id());
          }
          scopesCall.execute();
          // Commits the approval, any pending approval and the privileges together.
          conn.commit();
        }
      }
    } catch (SQLException e) {
      throw OAuthException.serverError(e);
    }
    OAuthApproval approval = new OAuthApproval(status, approvalId, user);
    // Only a positive id is attached, so -1 from a missing state or a constraint violation in
    // createPendingApproval leaves the pending id unset.
    if (pendingId.compareTo(BigDecimal.ZERO) > 0) {
		approval.setPendingId(pendingId);
	}
    return approval;
  }
  
  @Override
  public BigDecimal createPendingApproval(String state, String user, BigDecimal approvalId) {
    BigDecimal pendingId = BigDecimal.valueOf(-1L); //Pass it with an invalid number. By default if state is null the pendingId will be invalid.
    // A null state skips the call, leaving the -1 sentinel as the result; no commit is issued
    // here.
    String clientState = state;
    if(clientState != null) {
      try(CallableStatement call = conn.prepareCall(""
          + "begin ? := ORDS_METADATA.OAUTH.CREATE_PENDING_APPROVAL(p_state => ?, p_editing_user => ?, p_approval_id => ?); end;")){
        call.registerOutParameter(1, Types.NUMERIC);
        call.setString(2, clientState);
        call.setString(3, user);
        call.setBigDecimal(4, approvalId);
        call.execute();
        pendingId = call.getBigDecimal(1);
      } catch (SQLException e) {
    	/*on a constraint violation return -1 and leave the handling to the caller*/
    	if(e instanceof SQLIntegrityConstraintViolationException) {
    		return pendingId;
    	}
        throw OAuthException.serverError(e);
      }
    }
    
    return pendingId;
  }
  
  @Override
  public BigDecimal createUserSession(OAuthApproval ar, AccessTokens accessTokens,
	      RoleBasedPrincipal principal) {

	  BigDecimal sessionId = BigDecimal.valueOf(-1L);
	  // The principal's roles are rendered to text up front and bound as the p_state CLOB below.
	  String roles = this.principals.toString(principal);

	  // The session ties the approval's user and id to every token value and duration; the
	  // function returns the new session id.
	  try (CallableStatement call = conn.prepareCall(""
	    	+ "begin ? := ORDS_METADATA.OAUTH.CREATE_SESSION"
	    	  + "(p_editing_user => ?"
	    	  + ", p_bearer_token => ?"
	    	  + ", p_state => ?"
	    	  + ", p_approval_id => ?"
	    	  + ", p_refresh_token => ?"
	    	  + ", p_token_duration => ?"
	    	  + ", p_refresh_duration => ?"
	    	  + ", p_first_party_token => ?"
	    	  + ", p_first_party_duration => ?"
	    	  + ", p_auth_code_token => ?"
	    	  + ", p_auth_code_duration => ?"
	      + "); end;")){

	    call.registerOutParameter(1, Types.NUMERIC);

	    call.setString(2, ar.getUsername());
	    call.setString(3, accessTokens.accessToken()); // bearer token
	    call.setClob(4, Readers.reader(roles)); // roles of the principal
	    call.setBigDecimal(5, ar.getId());
	    call.setString(6, accessTokens.refreshToken()); // refresh token
	    // Durations are bound as whole seconds from the token set.
	    call.setLong(7, accessTokens.accessDurationInSeconds());
	    call.setLong(8, accessTokens.refreshDurationInSeconds());
	    call.setString(9, accessTokens.firstPartyToken());
	    call.setLong(10, accessTokens.firstPartyDurationInSeconds());
	    call.setString(11, accessTokens.authCodeToken());
	    call.setLong(12, accessTokens.authCodeDurationInSeconds());
	    call.execute();
	    sessionId = call.getBigDecimal(1);
	    // Committed before the caller redirects, so the tokens are stored before the client
	    // receives them.
	    conn.commit();
	  } catch (SQLException e) {
	    throw OAuthException.serverError(e);
	  }
	  return sessionId;
  }
  
  @Override
  public void deleteUserSession(BigDecimal sessionId){
	  // Binds the session id by the name session_id instead of by position, then commits the
	  // delete.
	  try (CallableStatement call = conn.prepareCall(
				"begin ORDS_METADATA.OAUTH.DELETE_SESSION(p_session_id => :session_id); end;"))
	  {
		  call.setBigDecimal("session_id", sessionId);
		  call.execute();
		  conn.commit();
		} catch (SQLException e) {
			throw OAuthException.serverError(e);
		}
  }
  
  @Override
  public OAuthClient getClientFromIdentifier(String clientIdentifier, HttpServletRequest req) {
    OAuthClient client = null;
    
    // Only the first row is read; name, redirect_uri, response_type, auth_flow, id and
    // client_secret are copied before validation.
    try (PreparedStatement stmt = conn.prepareStatement("select * from ords_metadata.user_ords_clients where client_id = ?")) {
      stmt.setString(1, clientIdentifier);
    	try (ResultSet rs = stmt.executeQuery()) {
    		rs.next();
    		String clientName = rs.getString("name");
    		String redirectURI = rs.getString("redirect_uri");
    		String dbResponseType = rs.getString("response_type");
    		String authFlow = rs.getString("auth_flow");
    		BigDecimal clientDBId = rs.getBigDecimal("id");
    		String secret = rs.getString("client_secret");
    		
    		BigDecimal tokenDuration = null;
    		BigDecimal refreshDuration = null;
    		BigDecimal codeDuration = null;
    		// Duration columns are read separately so a schema lacking them leaves all three
    		// durations null with a warning instead of failing the lookup.
    		try {
    			tokenDuration = rs.getBigDecimal("token_duration");
    			refreshDuration = rs.getBigDecimal("refresh_duration");
    			codeDuration = rs.getBigDecimal("code_duration");
    		}
    		catch(SQLException f) {
    			LOG.warning("Cannot get OAuth custom client durations. Upgrade ORDS");
    		}
    		
			// The result set and statement are closed before setClientScopes prepares its own
			// query on the same connection.
			Closeables.close(rs,stmt);
			
    		// A redirect URI is required unless the flow is client credentials. For example, a
    		// client-credentials client with null redirect_uri passes, while an AUTH_CODE client
    		// with empty redirect_uri leaves client null and ends in invalidRequest("client_id").
    		if (!NullOrEmpty.nullOrEmpty(clientName)
					&& (OAuthProviderImpl.AuthFlow.CLIENT_CRED.name().equalsIgnoreCase(authFlow)
							|| !NullOrEmpty.nullOrEmpty(redirectURI))
					&& !NullOrEmpty.nullOrEmpty(dbResponseType) && clientDBId.compareTo(BigDecimal.ZERO) > 0) {
    			client = new OAuthClient();
    			client.name = clientName;
    			client.redirectUri = redirectURI;
    			client.dbId = clientDBId;
    			client.clientId = clientIdentifier;
    			client.secret = secret;
    			client.tokenDuration = tokenDuration;
    			client.refreshDuration = refreshDuration;
    			client.codeDuration = codeDuration;
    			
    			// Exact-name mapping; text matching no flow leaves authFlow null.
    			if(AuthFlow.CLIENT_CRED.name().equals(authFlow)) {
    				client.authFlow = AuthFlow.CLIENT_CRED;
    			} else if(AuthFlow.AUTH_CODE.name().equals(authFlow)) {
    				client.authFlow = AuthFlow.AUTH_CODE;
    			}else if(AuthFlow.PASSWORD.name().equals(authFlow)) {
    				client.authFlow = AuthFlow.PASSWORD;
    			}else if(AuthFlow.EXCHANGE.name().equals(authFlow)) {
    				client.authFlow = AuthFlow.EXCHANGE;
    			}else if(AuthFlow.IMPLICIT.name().equals(authFlow)) {
    				client.authFlow = AuthFlow.IMPLICIT;
    			}

    			if(ResponseType.TOKEN.name().equals(dbResponseType)) {
    				client.responseType = ResponseType.TOKEN;
    			} else if(ResponseType.CODE.name().equals(dbResponseType)) {
    				client.responseType = ResponseType.CODE;
    			} else {
    				client.responseType = ResponseType.UNKNOWN;
    				LOG.fine("Response Type unsupported");
    				throw OAuthException.invalidRequest("client_id");
    			}
    			
    			// Scopes are loaded only after the response type has been accepted.
    			setClientScopes(client);
    		}
    	}

    } catch (SQLException e) {
      throw OAuthException.serverError(e);
    }
    
    // Null here means the row failed the checks above.
    if(client == null) {
      LOG.fine("Empty client name, redirect URI, response type or authflow is not client credentials");
      throw OAuthException.invalidRequest("client_id");
    }    
    // validateRedirect returning true means a redirect flow without a redirect URI, which is
    // refused with access denied.
    if(validateRedirect(client)) {
      if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("Client lacks a redirect URI");
        }
        throw OAuthException.accessDenied();
    }
    
    return client;
  }
  
  @Override
  public OAuthClient getClientFromPending(BigDecimal pendingId, String remoteUser ) {
    OAuthClient client = null;
    BigDecimal id = pendingId;
    // Keyed by pending id and the approving user, so a user cannot load another user's pending
    // approval this way.
    try (PreparedStatement stmt = conn.prepareStatement("select * from ords_metadata.user_ords_pending_approvals where pending_id = ? and approval_user = ?")) {
      stmt.setBigDecimal(1, id);
      stmt.setString(2, remoteUser);
      try (ResultSet rs = stmt.executeQuery()) {	
          rs.next();
          String clientName = rs.getString("client_name");
          String redirectURI = rs.getString("redirect_uri");
          String dbResponseType = rs.getString("response_type");
          BigDecimal clientDBId = rs.getBigDecimal("client_id");
          BigDecimal tokenDuration = null;
          BigDecimal refreshDuration = null;
          BigDecimal codeDuration = null;
          try {
        	 tokenDuration = rs.getBigDecimal("token_duration");
        	 refreshDuration = rs.getBigDecimal("refresh_duration");
        	 codeDuration = rs.getBigDecimal("code_duration");
          }
          catch(SQLException f) {
        	  LOG.warning("Cannot get OAuth custom client durations. Upgrade ORDS");
          }
          
		  Closeables.close(rs,stmt);
          // Unlike the client_id lookup, a redirect URI is required whatever the flow.
          if(!NullOrEmpty.nullOrEmpty(clientName) && !NullOrEmpty.nullOrEmpty(redirectURI) && !NullOrEmpty.nullOrEmpty(dbResponseType)
              && clientDBId.compareTo(BigDecimal.ZERO) > 0) {
            // This path sets no authFlow, clientId or secret, so validateRedirect below always
            // returns false for it.
            client = new OAuthClient();
            client.name = clientName;
            client.redirectUri = redirectURI;
            client.dbId = clientDBId;
            client.tokenDuration = tokenDuration;
            client.refreshDuration = refreshDuration;
            client.codeDuration = codeDuration;
            
            if(ResponseType.TOKEN.name().equals(dbResponseType)) {
              client.responseType = ResponseType.TOKEN;
            } else if(ResponseType.CODE.name().equals(dbResponseType)) {
              client.responseType = ResponseType.CODE;
            } else {
              client.responseType = ResponseType.UNKNOWN;
              LOG.fine("Response Type unsupported for client related to approval pending id: " + pendingId);
              throw OAuthException.invalidRequest("pending_id");
            }
            
            setClientScopes(client);
          }
      }
    } catch (SQLException e) {
      throw OAuthException.serverError(e);
    }
    
    if(client == null) {
      LOG.fine("client name, redirect uri or response type are empty for related approval pedning id: " + pendingId);
      throw OAuthException.invalidRequest("pending_id");
    }
    if(validateRedirect(client)) {
      if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("Client lacks a redirect URI");
        }
        throw OAuthException.accessDenied();
    }
    
    return client;
  }
  
  @Override
  public void revokeToken(OAuthTokenResetEndpoint.TokenRequest tokenRequest, String tokenToInvalidate,
		OAuthTokenResetEndpoint.TokenHint tokenHint, OAuthTokenResetEndpoint.RevokePolicy revokePolicy) {
	OAuthClient client = tokenRequest.client;
	if( client == null) {
		revokeImplicit(tokenRequest, tokenToInvalidate, tokenHint, revokePolicy);
	} else {
		revokeWithClient(tokenRequest, tokenToInvalidate, tokenHint, revokePolicy);
	}
	
  }

private void revokeWithClient(OAuthTokenResetEndpoint.TokenRequest tokenRequest, String tokenToInvalidate,
		OAuthTokenResetEndpoint.TokenHint tokenHint, OAuthTokenResetEndpoint.RevokePolicy revokePolicy) {
	OAuthClient client = tokenRequest.client;
    // Client id and secret come from the client object as loaded, and the stored function checks
    // them together with the token.
    String clientId = client.clientId;
    String clientSecret = client.secret;

	final String statement = ""
            + "begin ? := ORDS_METADATA.OAUTH.REVOKE_TOKEN(" 
            + "p_client_id     => ?," 
            + "p_client_secret => ?," 
            + "p_token         => ?,"
            + "p_token_hint    => ?,"
            + "p_revoke_policy => ?"                        
            + "); end;";

	try(CallableStatement call = conn.prepareCall(statement)) {
		call.registerOutParameter(1, Types.VARCHAR);
  
		call.setString(2, clientId);
		call.setString(3, clientSecret);
		call.setString(4, tokenToInvalidate);
		call.setString(5, tokenHint.name());
		// The hint is sent as its enum name and the policy as its toString() text.
		call.setString(6, revokePolicy.toString());
      
		call.execute();
		String rawBool = call.getString(1);
    
		if (LOG.isLoggable(Level.FINE)) {
			LOG.fine("REVOKE RESULT: " + rawBool);
		}
		// parseBoolean gives true only for "true" in any letter case; null or other text counts as
		// not revoked and is only logged, not thrown.
		Boolean revoked = Boolean.parseBoolean(rawBool);
		if (!revoked) {
			LOG.fine("The token was not revoked");
		}
	} catch (SQLException e) {
		// Any SQL failure, including one in the secret check, is reported as an unauthorized
		// client rather than a server error.
		throw OAuthException.unauthorizedClient();
	}
}

private void revokeImplicit(OAuthTokenResetEndpoint.TokenRequest tokenRequest, String tokenToInvalidate,
		OAuthTokenResetEndpoint.TokenHint tokenHint, OAuthTokenResetEndpoint.RevokePolicy revokePolicy) {

	// Revokes by token alone, with positional token, hint and policy after the return value.
	final String statement = ""
            + "begin ? := ORDS_METADATA.OAUTH.REVOKE_BEARER_TOKEN(?, ?, ?); end;";

	try(CallableStatement call = conn.prepareCall(statement)) {

		call.registerOutParameter(1, Types.VARCHAR);
  
		call.setString(2, tokenToInvalidate);
		call.setString(3, tokenHint.name());
		call.setString(4, revokePolicy.toString());
      
		call.execute();
		String rawBool = call.getString(1);
    
		if (LOG.isLoggable(Level.FINE)) {
			LOG.fine("REVOKE RESULT: " + rawBool);
		}
		Boolean revoked = Boolean.parseBoolean(rawBool);
		if (!revoked) {
			LOG.fine("The token was not revoked");
		}
	} catch (SQLException e) {
		// As with the client path, SQL errors surface as an unauthorized client.
		throw OAuthException.unauthorizedClient();
	}    	
}


  @Override
  public Pair<Session,OAuthApproval> sessionAndApprovalByToken(String token, AccessTokens.TokenType type) {
    Pair<Session,OAuthApproval> sessionAndApproval = null;
    BigDecimal approvalId = null;
    BigDecimal sessionId = null;
    String sessionState = null;

    try(CallableStatement approvalCall = conn.prepareCall(""
        + "begin ? := ORDS_METADATA.OAUTH.APPROVAL_BY_TOKEN(p_token => ?, p_token_type => ?); end;")){

      approvalCall.registerOutParameter(1, Types.NUMERIC);
      approvalCall.setString(2, token);
      approvalCall.setString(3, type.name());


      approvalCall.execute();
      approvalId = approvalCall.getBigDecimal(1);

      // Null or any id below one, such as 0 or -1, means no approval for this token and is refused
      // as access denied.
      if(approvalId == null || approvalId.compareTo(BigDecimal.valueOf(1L)) < 0) {
        throw OAuthException.accessDenied();
      }
      
      // Privileges are revalidated before the session is looked up; invalid ones throw
      // invalidGrant.
      if (approvalId != null && approvalId.compareTo(BigDecimal.valueOf(0L)) > 0) {
		removeInvalidApproval(approvalId, ApprovalType.REGULAR);
      }

      try(CallableStatement sessionCall = conn.prepareCall(""
                  + "begin ? := ORDS_METADATA.OAUTH.SESSION_BY_TOKEN(p_token => ?, p_token_type => ?); end;")){

        sessionCall.registerOutParameter(1, Types.NUMERIC);
        sessionCall.setString(2, token);
        sessionCall.setString(3, type.name());

        sessionCall.execute();
        sessionId = sessionCall.getBigDecimal(1);

        // The session id is held to the same rule as the approval id.
        if(sessionId == null || sessionId.compareTo(BigDecimal.ONE) < 0) {
          throw OAuthException.accessDenied();
        }
      }
      try (PreparedStatement approvalStmt = conn.prepareStatement("select * from ords_metadata.user_ords_approvals where approval_id = ?")){
        
        approvalStmt.setBigDecimal(1, approvalId);
        try (ResultSet approvalRs = approvalStmt.executeQuery()){
          boolean hasNext = approvalRs.next();
          Status approvalStatus = null;
          String user = approvalRs.getString("user_name");

          // Status stays null when the approval row is missing or holds unrecognized text.
          if(hasNext) {
            String rawStatus = approvalRs.getString("status");
            if(Status.APPROVED.name().equals(rawStatus)) {
              approvalStatus = Status.APPROVED;
            } else if(Status.DENIED.name().equals(rawStatus)) {
              approvalStatus = Status.DENIED;
            } else if(Status.PENDING.name().equals(rawStatus)) {
              approvalStatus = Status.PENDING;
            }
          }

          try(CallableStatement stateCall = conn.prepareCall(""
              + "begin ? := ORDS_METADATA.OAUTH.SESSION_STATE(p_session_id => ?); end;")){

            // The session state comes back as a CLOB and is copied to a String through a Reader;
            // read failures become an internal server error.
            stateCall.registerOutParameter(1, Types.CLOB);
            stateCall.setBigDecimal(2,sessionId);

            stateCall.execute();

            try(Reader stream = new ClobReader(stateCall.getClob(1))){
              sessionState = StreamCopy.string(stream);
            } 
          }

          sessionAndApproval = Pair.pair(new Session(sessionId, sessionState),new OAuthApproval(approvalStatus, approvalId, user));
        }
      }
    } catch (SQLException e) {
      throw JDBCServletResponseExceptions.handle(e);
    } catch (IOException e) {
      throw new InternalServerException(e);
    }

    return sessionAndApproval;
  }

  @Override
  public void setBearerTokenAndRedirect(HttpServletRequest req, OAuthApproval ar, OAuthClient dbClient, RoleBasedPrincipal principal) {
    AccessTokens accessTokens = null;
    // A TOKEN client gets tokens directly; every other response type gets an authorization code.
    if(dbClient.responseType.equals(ResponseType.TOKEN)) {
      accessTokens = accessTokensFactory.accessTokenOnly(dbClient);
    } else {
      accessTokens = accessTokensFactory.authorizationCode(dbClient);
    }
    
    BigDecimal sessionId = createUserSession(ar, accessTokens, principal);
    
    if (LOG.isLoggable(Level.FINE)) {
      LOG.fine("Created OAuth2 user session: " + sessionId + " for approval request: " + ar);
    }

    // The request's state parameter is echoed back to the client unchanged when present.
    redirectToClient(accessTokens, req.getParameter("state"), dbClient);
  }

  @Override
  public OAuthApproval updatePendingApproval(OAuthClient client, BigDecimal pendingId, String user, Status newStatus, OAuthProviderImpl.Status expectedStatus) {
	  OAuthApproval approval = null;
		// UPDATE_APPROVAL applies the new status through the pending id and returns the affected
		// approval id, which is only logged; no commit is issued here.
		try (CallableStatement call = conn.prepareCall(""
				+ "begin ? := ORDS_METADATA.OAUTH.UPDATE_APPROVAL( " + "p_editing_user => ?, "
				+ "p_pending_id => ?, " + "p_status => ?" + "); end;")) {
			call.registerOutParameter(1, Types.NUMERIC);
			call.setString(2, user);
			call.setBigDecimal(3, pendingId);
			call.setString(4, newStatus.name());
			call.execute();

			BigDecimal approvalId = call.getBigDecimal(1);
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine("Updated approval with id: " + approvalId);
			}

			// The returned approval is reloaded from the stored row, so it reflects the database,
			// and the reload can throw invalidGrant if privileges are no longer valid.
			approval = checkForExistingApproval(user, client);

		} catch (SQLException e) {
			throw OAuthException.serverError(e);
		}
		return approval;
  }

  @Override
  public OAuthClient verifyAndGetClient(final String responseType, final String clientId) {
    OAuthClient expected = null;

    // The response type is checked case-insensitively before any query; for example "code" passes
    // and is queried as CODE.
    if(!ResponseType.TOKEN.name().equalsIgnoreCase(responseType) && !ResponseType.CODE.name().equalsIgnoreCase(responseType)) {
      LOG.fine("Response Type unsupported");
      throw OAuthException.invalidRequest("response_type");
    }

    try (PreparedStatement stmt = conn.prepareStatement("select * from ords_metadata.user_ords_clients where client_id = ? and response_type = ?")){
      stmt.setString(1, clientId);
      stmt.setString(2, responseType.toUpperCase());

      try (ResultSet rs = stmt.executeQuery()) {
        
		  boolean hasNext = rs.next();
		  if(!hasNext) {
			// A missing row returns null instead of throwing, unlike the other client lookups.
			return null;
		  }
		
		  String clientName = rs.getString("name");
		  String redirectURI = rs.getString("redirect_uri");
		  String dbResponseType = rs.getString("response_type");
		  String supportURI = rs.getString("support_uri");
		  String supportEmail = rs.getString("support_email");
		  // hasLogo is derived from whether a logo content type is stored, not from the logo
		  // itself.
		  Boolean containsLogo = !NullOrEmpty.nullOrEmpty(rs.getString("logo_content_type"));
		  BigDecimal clientDBId = rs.getBigDecimal("id");
		  
		  BigDecimal tokenDuration = null;
		  BigDecimal refreshDuration = null;
		  BigDecimal codeDuration = null;
		
		  // Only the support URI gets a default; a null support email is kept as null.
		  if(NullOrEmpty.nullOrEmpty(supportURI)){
		    supportURI = DEFAULT_EMPTY_VALUE;
		  }
		  try {
			  tokenDuration = rs.getBigDecimal("token_duration");
			  refreshDuration = rs.getBigDecimal("refresh_duration");
			  codeDuration = rs.getBigDecimal("code_duration");
		  }
		  catch(SQLException f) {
			  LOG.warning("Cannot get OAuth custom client durations. Upgrade ORDS");
		  }
		  
		  Closeables.close(rs,stmt);
		  if(!NullOrEmpty.nullOrEmpty(clientName) && !NullOrEmpty.nullOrEmpty(redirectURI) && !NullOrEmpty.nullOrEmpty(dbResponseType)
		      && clientDBId.compareTo(BigDecimal.ZERO) > 0) {
		    expected = new OAuthClient();
		    expected.name = clientName;
		    expected.redirectUri = redirectURI;
		    expected.supportUri = supportURI;
		    expected.email = supportEmail;
		    expected.dbId = clientDBId;
		    expected.hasLogo = containsLogo;
		    expected.tokenDuration = tokenDuration;
		    expected.refreshDuration = refreshDuration;
		    expected.codeDuration = codeDuration;
      
	        if(ResponseType.TOKEN.name().equals(dbResponseType)) {
	          expected.responseType = ResponseType.TOKEN;
	        } else if(ResponseType.CODE.name().equals(dbResponseType)) {
	          expected.responseType = ResponseType.CODE;
	        } else {
	          expected.responseType = ResponseType.UNKNOWN;
	          LOG.fine("Response Type unsupported");
	          throw OAuthException.invalidRequest("response_type");
	        }
	        setClientScopes(expected);
		  }
      }
    } catch (SQLException e) {
      throw OAuthException.serverError(e);
    }
    
    if(expected == null) {
      LOG.fine("Client name, redirect URI or response type are empty for");
      throw OAuthException.invalidRequest("client_id");
    }
    // Compares the mapped type with the requested one uppercased; for example a "token" request
    // matches TOKEN.
    if(!expected.responseType.name().equals(responseType.toUpperCase())) {
      if (LOG.isLoggable(Level.FINE)) {
        LOG.fine("Attempting to use incorrect response type");
      }
      throw OAuthException.invalidRequest("response_type");
    }
    if(validateRedirect(expected)) {
      if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("Client lacks a redirect URI");
        }
        throw OAuthException.accessDenied();
    }

    return expected;
  }

  private void redirect(boolean useFragment, String redirectUri, List<Pair<String, String>> parameters) throws IOException {
    // Always ends by throwing: a NullPointerException for a null URI, otherwise a temporary
    // RedirectException carrying the built URI.
    if(redirectUri == null) {
      throw new NullPointerException();
    }

    String encodedParameters = Forms.encode(parameters.iterator());

    StringBuilder uri = new StringBuilder();
    uri.append(redirectUri);
    String delimiter = "?";
    // Fragment delivery uses '#', query delivery '?'; when the URI already contains the delimiter,
    // '&' is appended instead. For example, "cb?x=1" with query delivery becomes "cb?x=1&code=..."
    // after form encoding.
    if (useFragment) {
      delimiter = "#";
    }
    if(uri.indexOf(delimiter) == -1) {
      uri.append(delimiter);
    } else {
      uri.append('&');
    }

    uri.append(encodedParameters);
    throw RedirectException.temporaryRedirect(uri.toString());
  }

  private void redirectToClient(AccessTokens accessTokens, String state, OAuthClient client) {
    List<Pair<String,String>> parameters = new ArrayList<Pair<String,String>>();
    // An authorization code is sent alone; otherwise token type, access token, lifetime in seconds
    // and any refresh token are sent.
    if(accessTokens.isAuthorizationCode()) {
      parameters.add(Pair.pair("code", accessTokens.authCodeToken()));
    } else {
      parameters.add(Pair.pair("token_type", "bearer"));
      parameters.add(Pair.pair("access_token", accessTokens.accessToken()));
      parameters.add(Pair.pair("expires_in", Long.toString(accessTokens.accessDurationInSeconds())));
      if(accessTokens.hasRefreshToken()) {
        parameters.add(Pair.pair("refresh_token", accessTokens.refreshToken()));
      }
    }

    // State is added only when non-empty, so an empty state is not echoed.
    if(!NullOrEmpty.nullOrEmpty(state)) {
      parameters.add(Pair.pair("state", state));
    }

    final String redirectUri = redirectUri(client);

    try {
      // isIndirectToken chooses fragment delivery.
      redirect(accessTokens.isIndirectToken(), redirectUri, parameters);
    } catch (IOException e) {
      LOG.warning(e);
      // On an I/O failure the error itself is redirected, as a fragment for TOKEN clients and as a
      // query otherwise, with the same state.
      throw OAuthException.serverError(null).redirect(client.responseType == ResponseType.TOKEN, redirectUri, state);
    }
  }

  private void removeInvalidApproval(final BigDecimal id, final ApprovalType pending) {
	String statement = null;
	// Only PENDING and REGULAR have a validity function; a null type is refused with access
	// denied.
	if (pending == ApprovalType.PENDING) {
		statement = ""
				+ "begin ? := ORDS_METADATA.OAUTH.PENDING_APPROVAL_PRIVS_VALID(?); end;";
	} else if (pending == ApprovalType.REGULAR) {
		statement = ""
				+ "begin ? := ORDS_METADATA.OAUTH.APPROVAL_PRIVS_VALID(?); end;";
	} else {
		throw OAuthException.accessDenied();
	}

	try (CallableStatement call = conn.prepareCall(statement)) {
		call.registerOutParameter(1, Types.VARCHAR);
		call.setBigDecimal(2, id);
		call.execute();
		String rawBool = call.getString(1);
		if (LOG.isLoggable(Level.FINE)) {
			LOG.fine("Approval still valid: " + rawBool);
		}
		// Any result other than "true" in any letter case, including null, counts as invalid and
		// throws invalidGrant; that exception is not an SQLException, so it passes the catch below
		// unchanged.
		Boolean stillValid = Boolean.parseBoolean(rawBool);
		if (!stillValid) {
			throw OAuthException.invalidGrant();
		}
	} catch (SQLException e) {
		throw OAuthException.serverError(e);
	}
}

  /**
   * Sets the scopes of the client from the privileges associated with its database id,
   * each scope carrying the names of its roles.
   * @param client
   */
  private void setClientScopes(OAuthClient client) {
    Set<Scope> scopes = new HashSet<Scope>();

    // The cursor column yields a nested result set of role names for each privilege, read inside
    // the row loop.
    try(PreparedStatement stmt = conn.prepareStatement(""
        + "select p.name"
        + ", p.label"
        + ", p.description"
        + ", p.priv_id"
        + ", cursor(select r.name from ords_metadata.user_ords_roles r, ords_metadata.user_ords_privilege_roles pr where pr.privilege_id = p.priv_id and r.id = pr.role_id ) roles "
        + "from ords_metadata.user_ords_client_privileges p "
        + "where p.client_priv_client_id = ?")){

      stmt.setBigDecimal(1, client.dbId);
      try (ResultSet rs = stmt.executeQuery()) {
    	  boolean hasNext = rs.next();
          while(hasNext) {
            String scopeLabel = rs.getString("label");
            String scopeDescription = rs.getString("description");
            String scopeName = rs.getString("name");
            BigDecimal privId = rs.getBigDecimal("priv_id");
            
            // A privilege without a name aborts the whole lookup with invalidGrant.
            if(NullOrEmpty.nullOrEmpty(scopeName)) {
              throw OAuthException.invalidGrant();
            }

            List<String> roles = new ArrayList<String>();
            try(ResultSet privilegeRoles = (ResultSet)rs.getObject("roles")) {
              // A null nested cursor leaves the scope with an empty role list.
              if(privilegeRoles != null) {
                while(privilegeRoles.next()) {
                  String roleName = privilegeRoles.getString("name");
                  roles.add(roleName);
                }
              }
              // A scope equal, by Scope equality, to one already collected aborts with
              // invalidGrant rather than being silently merged.
              boolean added = scopes.add(this.scopes.scope(privId, scopeName, roles, scopeLabel, scopeDescription));
              if(!added) {
                throw OAuthException.invalidGrant();
              }
            }
            hasNext = rs.next();
          }
      }
    } catch (SQLException e) {
      throw OAuthException.serverError(e);
    }
    
    // Assigned only after every row succeeds, so a failure leaves the client's previous scopes
    // untouched.
    client.scopes = scopes;
  }
  
  /**
   * Returns true when the client is unusable: an AUTH_CODE or IMPLICIT client with a null or empty
   * redirect URI; any other flow, or a null flow, gives false.
   */
  private boolean validateRedirect(OAuthClient expected)
  {
	  if (AuthFlow.AUTH_CODE != expected.authFlow && AuthFlow.IMPLICIT != expected.authFlow)
	  {
		  return false;
	  }
	  return NullOrEmpty.nullOrEmpty(expected.redirectUri);
  }
  
	/**
	 * Returns the client's stored redirect URI unchanged, except for the out-of-band value, which
	 * is rewritten to the relative native page.
	 */
	public static String redirectUri(OAuthClient client) {
		String redirectUri = client.redirectUri;
		if (NATIVE_CLIENT_REDIRECT.equals(redirectUri)) {
			// redirect to oauth2/native page (for native apps)
			redirectUri = "oauth2/native";
		}
		return redirectUri;
	}
}
