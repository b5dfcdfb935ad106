/*
 * Describes a fluent collector of data source settings: each setter returns the builder for
 * chaining, DataSourceConfigurator implementations feed settings into it, and build() turns the
 * collected settings into a DataSource of type T. url() and hasCredentials() let a configurator
 * see what earlier configurators already set before it adds its own.
 */
package oracle.dbtools.core.jdbc;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * Collects the settings of a JDBC data source and builds it.
 *
 * @param <T> type of the data source built
 * @see DataSourceConfigurator
 */
public interface DataSourceBuilder<T extends DataSource> {

    /**
     * Resolves a host name to its addresses, in place of the platform's name service.
     */
    @FunctionalInterface
    interface HostnameResolver {
        /**
         * Same shape as InetAddress.getAllByName, so that static method can be passed as a method
         * reference.
         */
        InetAddress[] getAllByName(String host) throws UnknownHostException;
    }

    /**
     * @return a data source configured with the collected settings
     * @throws SQLException if the data source rejects a setting
     */
    T build() throws SQLException;

    /**
     * @return the JDBC URL set so far, or {@code null}
     */
    String url();

    DataSourceBuilder<T> url(String url);

    /**
     * Converts a StringBuilder or other text with toString and keeps null as null; a null literal
     * selects url(String), the more specific type.
     */
    default DataSourceBuilder<T> url(CharSequence url) {
        return url(url == null ? null : url.toString());
    }

    DataSourceBuilder<T> user(String user);

    DataSourceBuilder<T> password(String password);

    /**
     * Takes a secret the caller already holds, so the password need not pass through a String.
     */
    DataSourceBuilder<T> password(TextSecret password);

    /**
     * Names the net service (e.g. a tnsnames.ora alias) to connect to, used when no URL is set.
     */
    DataSourceBuilder<T> serviceAlias(String serviceAlias);

    /**
     * Adds driver connection properties to those already set; a property already set is replaced.
     */
    DataSourceBuilder<T> connectionProperties(Properties connectionProperties);

    DataSourceBuilder<T> sslContext(SSLContext sslContext);

    /**
     * Boxed so that null can stand for a setting that was never given, as with
     * createConnectionInBorrowThread.
     */
    DataSourceBuilder<T> fastConnectionFailover(Boolean enabled);

    DataSourceBuilder<T> onsConfiguration(String onsConfiguration);

    DataSourceBuilder<T> createConnectionInBorrowThread(Boolean createConnectionInBorrowThread);

    DataSourceBuilder<T> hostnameResolver(HostnameResolver hostnameResolver);

    /**
     * Connects through an HTTPS proxy, given as {@code http://host:port}.
     */
    DataSourceBuilder<T> httpsProxy(URI httpsProxy);

    /**
     * @return {@code true} when both a user and a password are set
     */
    boolean hasCredentials();
}
