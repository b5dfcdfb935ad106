/*
 * Injectable entry point that hands out DatabaseURL builders and turns a configuration into its
 * JDBC URL text through DatabaseURL.from.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Inject;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class DatabaseURLs {

    @Inject
    public DatabaseURLs() {
    }

    public DatabaseURL.Builder builder() {
        return DatabaseURL.builder();
    }

    public String getURL(final SecureConfiguration conf) {
        final DatabaseURL url = DatabaseURL.from(conf);
        return url.toString();
    }
}
