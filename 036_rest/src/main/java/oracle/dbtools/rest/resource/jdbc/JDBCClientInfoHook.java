/*
 * Before each dispatched request, tags a database connection with who is calling and what they
 * asked for, using the OCSID client-info properties: remote user, HTTP method, request path info
 * and the request's ECID. Each value is cut to its own byte limit, and null values are left out.
 * The connection is the injected plsql one, else the one from ResourceGeneratorConnections, else
 * none, in which case the hook does nothing. Tagging is done only for connections typed ORACLE or
 * OTHER.
 */
package oracle.dbtools.rest.resource.jdbc;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.pools.ConnectionType;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.dispatch.hooks.DispatchHookBase;
import oracle.dbtools.http.ecid.ECIDs;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorConnections;

/**
 * JDBCClientInfoHook
 */

@Provides(DispatchHook.class)@Priority(Integer.MAX_VALUE - 3)
public class JDBCClientInfoHook extends DispatchHookBase implements DispatchHook {
    @Inject
    JDBCClientInfoHook(ECIDs ecids, 
                       @Optional @Named("plsql") Connection plsql,
                       @Optional ResourceGeneratorConnections connections) {
        // The named plsql connection takes precedence; the generator connection is used only when
        // it is absent, and null is passed on when neither is available.
        this(ecids, (plsql != null) ? plsql : (connections==null)? null : connections.getConnection());
    }
    
    public JDBCClientInfoHook(ECIDs ecids, Connection conn) {
        this.ecids = ecids;
        this.conn = conn;
    }
    
    @Override
    public HttpServletRequest before(Servlet servlet, HttpServletRequest request, HttpServletResponse response) throws ServletResponseException, IOException {
    	if(conn!=null){
	        try {
	            ConnectionType type = ConnectionType.type(conn);
	            if (ConnectionType.OTHER == type || ConnectionType.ORACLE == type) {
	                String clientIdentifier = request.getRemoteUser();
	                String action = request.getMethod();
	                String module = UriRequest.uriRequest(request).getPathInfo();
	                ECID ecid = ecids.ecid(request);
	                setClientInfo(conn, clientIdentifier, action, module, ecid);
	            }
	        } catch (SQLException e) {
	            // A failure to read the connection type or to set client info is reported as an
	            // internal server error rather than a raw SQLException.
	            throw new InternalServerException(e);
	        }
    	}
        // The request is returned unchanged; only the connection is affected.
        return request;
    }

    /**
     * All four properties are collected first and applied in one setClientInfo call; a null value
     * leaves its property out of the set.
     */
    static void setClientInfo(Connection conn, String clientIdentifier,
            String action, String module, ECID ecid) throws SQLClientInfoException {
        Properties props = new Properties();
        setProperty(props, JDBCClientInfoHook.CLIENT_ID, clientIdentifier, CLIENT_ID_MAX_BYTES);
        setProperty(props, JDBCClientInfoHook.ACTION, action, ACTION_MAX_BYTES);
        setProperty(props, JDBCClientInfoHook.MODULE, module, MODULE_MAX_BYTES);
        setProperty(props, JDBCClientInfoHook.ECID, ecid, ECID_MAX_BYTES);
        conn.setClientInfo(props);
    }

    /**
     * The value passes through Text.truncate with the property's byte limit, for example 48 for
     * the module path, before being stored.
     */
    private static void setProperty(Properties props, String name, CharSequence value, int maxBytes) {
        if (value != null) {
            String truncated = Text.truncate(value, maxBytes);
            props.setProperty(name, truncated);
        }
    }
    
    private final Connection conn;
    private final ECIDs ecids;
    
    private static final String ACTION = "OCSID.ACTION";
    private static final int ACTION_MAX_BYTES = 32;
    private static final String CLIENT_ID = "OCSID.CLIENTID";
    private static final int CLIENT_ID_MAX_BYTES = 64;
    private static final String ECID = "OCSID.ECID";
    private static final int ECID_MAX_BYTES = 64;
    private static final String MODULE = "OCSID.MODULE";
    private static final int MODULE_MAX_BYTES = 48;
}
