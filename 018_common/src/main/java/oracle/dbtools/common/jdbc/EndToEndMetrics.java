/*
 * Immutable carrier for four values that identify a request to the database, built through Builder
 * and applied with set. set writes each value as a JDBC client info property under an OCSID key.
 * The Oracle driver reports these keys as the session's end-to-end metrics. The class is
 * Serializable, and its fields are plain strings.
 */
package oracle.dbtools.common.jdbc;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The end to end metrics of a request (execution context id, client user, module and action),
 * set on a connection as its client info so the database can attribute the work.
 */
public final class EndToEndMetrics implements Serializable {
    private static final long serialVersionUID = -2151203014562745521L;

    /**
     * set writes one client info property per key.
     */
    static final String ACTION = "OCSID.ACTION";
    static final String CLIENT_ID = "OCSID.CLIENTID";
    static final String ECID = "OCSID.ECID";
    static final String MODULE = "OCSID.MODULE";

    private final String action;
    private final String ecid;
    private final String module;
    private final String user;

    private EndToEndMetrics(Builder b) {
        this.action = b.action;
        this.ecid = b.ecid;
        this.module = b.module;
        this.user = b.user;
    }

    public String action() {
        return action;
    }

    public String ecid() {
        return ecid;
    }

    public String module() {
        return module;
    }

    /**
     * Sets the metrics as the client info of the connection.
     */
    public void set(Connection conn) throws SQLException {
        // Each key is set in its own call, so an exception from one leaves earlier keys set and
        // later ones unchanged. Null fields are passed to the driver as they are.
        conn.setClientInfo(ECID, ecid);
        // The user field is sent under the client id key.
        conn.setClientInfo(CLIENT_ID, user);
        conn.setClientInfo(MODULE, module);
        conn.setClientInfo(ACTION, action);
    }

    public String user() {
        return user;
    }

    @Override
    public String toString() {
        return "EndToEndMetrics [ecid=" + ecid + ", user=" + user + ", module=" + module + ", action=" + action + "]";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unset values stay null, and a later call to a setter replaces the earlier value.
     */
    public static final class Builder {
        private String action;
        private String ecid;
        private String module;
        private String user;

        private Builder() {
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public EndToEndMetrics build() {
            return new EndToEndMetrics(this);
        }

        public Builder ecid(String ecid) {
            this.ecid = ecid;
            return this;
        }

        public Builder module(String module) {
            this.module = module;
            return this;
        }

        public Builder user(String user) {
            this.user = user;
            return this;
        }
    }
}
