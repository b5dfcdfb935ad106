/*
 * Loads a wallet zip fully into memory and uses it to configure a JDBC data source. Builder.build
 * reads every non-directory zip entry into a map by plain file name and refuses an archive without
 * cwallet.sso; the constructor then parses dbtools.properties at once. configure later reads
 * serviceAlias from those properties, resolves it through tnsnames.ora, which is parsed afresh on
 * each call, and passes the wallet bytes inline as a base64 data URI, so no wallet file is needed
 * on disk.
 */
package oracle.dbtools.core.jdbc.wallet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;
import oracle.dbtools.core.jdbc.tns.TNSEntry;
import oracle.dbtools.core.jdbc.tns.TNSNames;

/**
 * A wallet zip, as downloaded for a cloud database: the auto-login wallet {@code cwallet.sso}, the
 * net service names {@code tnsnames.ora}, and optionally {@code dbtools.properties}. Its files are
 * held in memory.
 */
public final class OracleWalletArchive implements DataSourceConfigurator {

    static final String AUTO_LOGIN_WALLET = "cwallet.sso";
    static final String TNSNAMES = "tnsnames.ora";
    static final String DBTOOLS_PROPERTIES = "dbtools.properties";
    /** The driver property naming the wallet; a {@code data:} URI carries the wallet itself. */
    static final String WALLET_LOCATION = "oracle.net.wallet_location";
    private static final String THIN_URL_PREFIX = "jdbc:oracle:thin:@";

    /**
     * Plain file name to content; it always holds cwallet.sso, because build rejects archives
     * without it.
     */
    private final Map<String, byte[]> files;
    private final DatabaseToolsProperties databaseToolsProperties;

    private OracleWalletArchive(Map<String, byte[]> files) throws IOException {
        this.files = files;
        byte[] props = files.get(DBTOOLS_PROPERTIES);
        // Parsing here, in the constructor, makes a load failure surface from build() rather than
        // from configure().
        this.databaseToolsProperties = props == null ? DatabaseToolsProperties.empty()
                : DatabaseToolsProperties.read(new ByteArrayInputStream(props));
    }

    /**
     * Reads a wallet zip.
     *
     * @param content the zip, not closed here
     * @throws IOException if the content is not a zip holding an auto-login wallet
     */
    public static OracleWalletArchive read(InputStream content) throws IOException {
        return builder(content).build();
    }

    /**
     * @param content the zip, read when the builder is built
     */
    public static Builder builder(InputStream content) {
        return new Builder(content);
    }

    /**
     * @return the bytes of {@code cwallet.sso}
     */
    public byte[] getAutoLoginWallet() {
        // Cloned so callers cannot alter the held wallet; no null check is needed because build
        // guarantees the entry.
        return files.get(AUTO_LOGIN_WALLET).clone();
    }

    public DatabaseToolsProperties getDatabaseToolsProperties() {
        return databaseToolsProperties;
    }

    /**
     * @return the net service names of {@code tnsnames.ora}, or {@code null} when the archive has none
     */
    public TNSNames getTNSNames() throws IOException {
        byte[] tnsnames = files.get(TNSNAMES);
        // Parsed on every call, so repeated calls return equal but separate TNSNames.
        return tnsnames == null ? null : TNSNames.read(new ByteArrayInputStream(tnsnames));
    }

    /**
     * Points the data source at the service named by {@code serviceAlias} in dbtools.properties,
     * by its connect descriptor when tnsnames.ora has it, and hands the wallet to the driver.
     */
    @Override
    public void configure(DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException {
        String serviceAlias = databaseToolsProperties.serviceAlias();
        if (serviceAlias != null) {
            TNSNames tnsNames = getTNSNames();
            // The lookup ignores case, as TNSNames keys are upper-cased.
            TNSEntry entry = tnsNames == null ? null : tnsNames.getTNSEntry(serviceAlias);
            // Example: serviceAlias "db_high" with an entry DB_HIGH=(DESCRIPTION=...) gives the
            // URL "jdbc:oracle:thin:@(DESCRIPTION=...)"; with no such entry, or no tnsnames.ora,
            // only the alias is handed to the builder.
            if (entry != null) {
                dataSourceBuilder.url(THIN_URL_PREFIX + entry.getConnectionDescriptor());
            } else {
                dataSourceBuilder.serviceAlias(serviceAlias);
            }
        }
        // The wallet property is set even when there is no serviceAlias, in which case this method
        // leaves the data source's URL untouched.
        Properties properties = new Properties();
        properties.setProperty(WALLET_LOCATION,
                "data:;base64," + Base64.getEncoder().encodeToString(files.get(AUTO_LOGIN_WALLET)));
        dataSourceBuilder.connectionProperties(properties);
    }

    public static final class Builder {
        private final InputStream content;

        private Builder(InputStream content) {
            this.content = content;
        }

        /**
         * @throws IOException if the content is not a zip holding an auto-login wallet
         */
        public OracleWalletArchive build() throws IOException {
            Map<String, byte[]> files = new LinkedHashMap<>();
            // The ZipInputStream is never closed, which leaves the caller's stream open as
            // documented.
            ZipInputStream zip = new ZipInputStream(content);
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    String name = entry.getName();
                    // wallet files are looked up by their plain file name
                    files.put(name.substring(name.lastIndexOf('/') + 1), zip.readAllBytes());
                }
                // Directory entries are skipped but still closed before moving to the next entry.
                zip.closeEntry();
            }
            // Checked after every entry is read; content that yields no zip entries at all ends up
            // here too.
            if (!files.containsKey(AUTO_LOGIN_WALLET)) {
                throw new IOException("Not a wallet archive: no " + AUTO_LOGIN_WALLET);
            }
            return new OracleWalletArchive(files);
        }
    }
}
