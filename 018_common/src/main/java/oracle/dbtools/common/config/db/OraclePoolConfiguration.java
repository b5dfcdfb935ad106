/*
 * Turns a stored pool configuration into settings on an Oracle data source. configure sets the URL
 * first, then the user and password when present. It then copies every setting whose name starts
 * with "oracle." onto the data source as a driver connection property of the same name.
 */
package oracle.dbtools.common.config.db;

import java.sql.SQLException;
import java.time.Instant;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * A pool configuration applied to an Oracle data source: URL, credentials and driver properties.
 * With db.wallet.zip.service set the URL names that service of the cloud wallet; otherwise it is
 * built from the connection settings.
 */
public class OraclePoolConfiguration extends DatabasePoolConfiguration {

    public OraclePoolConfiguration(DataSourceIdentifier id, Instant created, SecureConfiguration conf) {
        super(id, created, conf);
    }

    /**
     * @return the data source, configured
     */
    public <T extends OracleDataSource> T configure(T ds) throws SQLException {
        String walletService = get("db.wallet.zip.service");
        // Example: with db.wallet.zip.service set to svc_high the URL is
        // jdbc:oracle:thin:@svc_high, and DatabaseURL is never consulted.
        String url = walletService == null ? DatabaseURL.from(this).url() : "jdbc:oracle:thin:@" + walletService;
        ds.setURL(url);
        String user = get(ConnectionFactory.USER);
        if (user != null) {
            ds.setUser(user);
        }
        // A null result from decryptSecret leaves the data source's password as it was.
        String password = SecretsUtil.decryptSecret(getSecret(ConnectionFactory.PASSWORD));
        if (password != null) {
            ds.setPassword(password);
        }
        for (String name : propertyNames()) {
            if (name.startsWith("oracle.")) {
                ds.setConnectionProperty(name, get(name));
            }
        }
        return ds;
    }
}
