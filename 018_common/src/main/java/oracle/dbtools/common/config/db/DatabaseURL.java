/*
 * Builds the JDBC connection URL for a pool's settings. from reads the connection keys of a
 * SecureConfiguration into a Builder, filling defaults for missing keys. build passes every field
 * to the constructor, which computes the URL text once through url and hands it to
 * CharSequenceMixin. modify copies the fields back into a new Builder, so a variant can be built
 * without touching the original.
 */
package oracle.dbtools.common.config.db;

import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.common.util.CharSequenceMixin;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;

public class DatabaseURL extends CharSequenceMixin {
    private final ConnectionFactoryType connectionFactoryType;
    private final ConnectionType connectionType;
    private final String customURL;
    private final DriverType driverType;
    private final String host;
    private final int port;
    private final String service;
    private final String sid;
    private final String tnsAliasName;
    private final Path tnsFolder;
    /**
     * Set only for the service-name form of a basic connection, where it changes the URL from @//
     * to /@.
     */
    private final boolean usesWallet;

    private static final String ORACLE_NET_WALLET_LOCATION = "oracle.net.wallet_location";
    /**
     * Regex text matching one backslash. DOUBLE_BACKSLASH, used as replacement text, yields two,
     * so a TNS folder C:\tns appears in the URL as C:\\tns.
     */
    private static final String BACKSLASH = "\\\\";
    private static final String DOUBLE_BACKSLASH = BACKSLASH + BACKSLASH;

    private static final long serialVersionUID = -2182910383407423134L;

    private DatabaseURL(
            final ConnectionFactoryType connectionFactoryType,
            final ConnectionType connectionType,
            final String customURL,
            final DriverType driverType,
            final String host,
            final int port,
            final String service,
            final String sid,
            final String tnsAliasName,
            final boolean usesWallet,
            final Path tnsFolder) {
        // The URL text is fixed here; the fields are kept so that modify can rebuild from them.
        super(url(
                connectionFactoryType,
                connectionType,
                customURL,
                driverType,
                host,
                port,
                service,
                sid,
                tnsAliasName,
                tnsFolder,
                usesWallet));
        this.connectionFactoryType = connectionFactoryType;
        this.connectionType = connectionType;
        this.customURL = customURL;
        this.driverType = driverType;
        this.host = host;
        this.port = port;
        this.service = service;
        this.sid = sid;
        this.tnsAliasName = tnsAliasName;
        this.usesWallet = usesWallet;
        this.tnsFolder = tnsFolder;
    }

    public Builder modify() {
        return new Builder().connectionFactoryType(connectionFactoryType)
                .connectionType(connectionType)
                .customURL(customURL)
                .driverType(driverType)
                .host(host)
                .port(port)
                .service(service)
                .sid(sid)
                .tnsAliasName(tnsAliasName)
                .tnsFolder(tnsFolder)
                .usesWallet(usesWallet);
    }

    public Path tnsFolder() {
        return tnsFolder;
    }

    public String url() {
        return toString();
    }

    /**
     * The emulator factory uses only db.customURL, or the emulator's own URL if that key is
     * missing. Otherwise db.connectionType defaults to basic and jdbc.DriverType to thin. Both are
     * matched case-insensitively, and unknown text makes the enum valueOf throw
     * IllegalArgumentException.
     */
    static DatabaseURL from(final SecureConfiguration conf) {
        final Builder b = new Builder();

        final ConnectionFactoryType connectionFactory = ConnectionFactoryType.connectionFactoryType(conf);
        b.connectionFactoryType(connectionFactory);

        if (ConnectionFactoryType.EMULATOR.equals(connectionFactory)) {
            final String customUrl = conf.get("db.customURL");
            if (customUrl == null) {
                b.customURL(OracleEmulator.url());
            } else {
                b.customURL(customUrl);
            }
        } else {
            final ConnectionType connType = ConnectionType.from(conf.get("db.connectionType", "basic"));
            final DriverType driverType = DriverType.from(conf.get("jdbc.DriverType", "thin"));
            b.driverType(driverType);
            b.connectionType(connType);

            if (connType == ConnectionType.BASIC) {
                final String hostName = conf.get("db.hostname", "localhost");
                // A missing port means 1521; the text is converted through PrimitiveTypes.
                final int port = (int) PrimitiveTypes.valueOf(conf.get("db.port", "1521"), Integer.class);
                final String sid = conf.get("db.sid", "");
                // orcl is the default service only when no SID is set. With no keys at all this
                // gives jdbc:oracle:thin:@//localhost:1521/orcl. With only db.sid=XE the service
                // is null and the URL is jdbc:oracle:thin:@localhost:1521:XE.
                final String serviceName = conf.get("db.servicename", sid.isEmpty() ? "orcl" : null);

                b.host(hostName);
                b.port(port);

                if ((serviceName == null) || serviceName.isEmpty()) {
                    b.sid(sid);
                } else {
                    // A non-empty oracle.net.wallet_location selects the wallet form of the
                    // service URL.
                    final boolean usesWallet = !NullOrEmpty.nullOrEmpty(conf.get(ORACLE_NET_WALLET_LOCATION));
                    b.usesWallet(usesWallet);
                    b.service(serviceName);
                }
            } else if (connType == ConnectionType.TNS) {
                final String tnsAdminDir = conf.get("db.tnsDirectory", "");
                // An empty directory leaves tnsFolder null, so url() leaves out TNS_ADMIN for a
                // TNS connection.
                if ((tnsAdminDir != null) && !tnsAdminDir.isEmpty()) {
                    final Path tnsAdminFolder = Paths.get(tnsAdminDir);
                    b.tnsFolder(tnsAdminFolder);
                }
                final String tnsAliasName = conf.get("db.tnsAliasName", "");
                b.tnsAliasName(tnsAliasName);
            } else if (connType == ConnectionType.CUSTOMURL) {
                b.customURL(conf.get("db.customURL", ""));
            }
        }

        return b.build();
    }

    static String url(final ConnectionFactoryType connectionFactoryType, final ConnectionType connectionType,
            final String customURL, final DriverType driverType, final String host, final int port,
            final String service, final String sid, final String tnsAliasName, final Path tnsFolder,
                     final boolean usesWallet) {

        String url = null;
        if (ConnectionFactoryType.EMULATOR.equals(connectionFactoryType)) {
            if (customURL == null) {
                url = OracleEmulator.url();
            } else {
                url = customURL;
            }

        } else if (connectionType == ConnectionType.BASIC) {
            if ((service == null) || service.isEmpty()) {
                url = "jdbc:oracle:" + driverType.text() + ":@" + host + ':' + port + ':' + sid;
            } else {
                if(usesWallet) {
                    url = "jdbc:oracle:" + driverType.text() + ":/@" + host + ':' + port + '/' + service;
                } else {
                    url = "jdbc:oracle:" + driverType.text() + ":@//" + host + ':' + port + '/' + service;
                }
            }
        } else if (connectionType == ConnectionType.TNS) {
            // jdbc:oracle:thin:@db1?TNS_ADMIN=
            if (tnsFolder == null) {
                url = "jdbc:oracle:" + driverType.text() + ":@" + tnsAliasName;
            } else {
                final String tnsFolderPath = tnsFolder.toString().replaceAll(BACKSLASH, DOUBLE_BACKSLASH);
                url = "jdbc:oracle:" + driverType.text() + ":@" + tnsAliasName + "?TNS_ADMIN=" + tnsFolderPath;
            }
        } else if (connectionType == ConnectionType.CUSTOMURL) {
            url = customURL;
        }
        return url;
    }

    /**
     * Unset fields stay null or false, and port stays 0. The constructor is package-private, so
     * outside code gets a builder from modify or from DatabaseURLs.
     */
    public static class Builder {
        private ConnectionFactoryType connectionFactoryType;
        private ConnectionType connectionType;
        private String customURL;
        private DriverType driverType;
        private String host;
        private int port;
        private String service;
        private String sid;
        private String tnsAliasName;
        private Path tnsFolder;
        private boolean usesWallet;

        Builder() {
        }

        /**
         * Each call makes a new DatabaseURL, so the builder can be changed and built again.
         */
        public DatabaseURL build() {
            return new DatabaseURL(
                    connectionFactoryType,
                    connectionType,
                    customURL,
                    driverType,
                    host,
                    port,
                    service,
                    sid,
                    tnsAliasName,
                    usesWallet,
                    tnsFolder);
        }

        public Builder connectionFactoryType(final ConnectionFactoryType connectionFactoryType) {
            this.connectionFactoryType = connectionFactoryType;
            return this;
        }

        public Builder connectionType(final ConnectionType connectionType) {
            this.connectionType = connectionType;
            return this;
        }

        public Builder customURL(final String customURL) {
            this.customURL = customURL;
            return this;
        }

        public Builder driverType(final DriverType driverType) {
            this.driverType = driverType;
            return this;
        }

        public Builder host(final String host) {
            this.host = host;
            return this;
        }

        public Builder port(final int port) {
            this.port = port;
            return this;
        }

        public Builder service(final String service) {
            this.service = service;
            return this;
        }

        public Builder sid(final String sid) {
            this.sid = sid;
            return this;
        }

        public Builder tnsAliasName(final String tnsAliasName) {
            this.tnsAliasName = tnsAliasName;
            return this;
        }

        public Builder tnsFolder(final Path tnsFolder) {
            this.tnsFolder = tnsFolder;
            return this;
        }

        public Builder usesWallet(final boolean usesWallet) {
            this.usesWallet = usesWallet;
            return this;
        }
    }

    public enum ConnectionType {
        BASIC, CUSTOMURL, TNS;
        /**
         * Null text maps to CUSTOMURL. Other text is upper-cased before lookup, so tns gives TNS.
         */
        public static ConnectionType from(final String text) {
            if (text == null) {
                return CUSTOMURL;
            } else {
                return valueOf(text.toUpperCase());
            }
        }
    }

    public enum DriverType {
        OCI8, THIN;

        /**
         * Lower-case name, oci8 or thin, as written after jdbc:oracle: in a URL.
         */
        String text() {
            return this.name().toLowerCase();
        }

        public static DriverType from(final String text) {
            return valueOf(text.toUpperCase());
        }
    }

    static Builder builder() {
        return new Builder();
    }
}
