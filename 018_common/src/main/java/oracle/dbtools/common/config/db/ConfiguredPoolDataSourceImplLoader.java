/*
 * Builds a connection-pool data source from one database pool configuration and wraps it with what
 * is needed to use and later destroy it. `load` first merges the overrideable global jdbc
 * settings, the pool's own settings and the overrides, all inside a tracing span. It then
 * validates the connection factory and, in pool-level JWT profile mode, the JWT settings. Next it
 * feeds the factory type, pool limits, timeouts and a labeling callback with a retry strategy into
 * a `UniversalConnectionPools` builder, and opens one connection as a check. The result wraps the
 * tracked data source, the manager's `UniversalConnectionPool` under the same unique name and a
 * `PoolCloser`. Failures become `ConnectionPoolException` and are recorded on the span.
 */
package oracle.dbtools.common.config.db;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.Scope;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import oracle.dbtools.auth.settings.JWTProfileMode;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.SensitiveCredentials;
import oracle.dbtools.common.concurrent.RetryStrategy;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.tracing.OrdsTracer;
import oracle.dbtools.common.ucp.Connections;
import oracle.dbtools.common.ucp.UniversalConnectionPools;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.HasOverrides;
import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.jdbc.PoolDataSource;

/*
Configures and loads pools
 */
@Provides
public class ConfiguredPoolDataSourceImplLoader {
    private final UniversalConnectionPools pools;
    private final Connections callbacks;
    private final DatabasePoolDestroyer destroyer;
    private final Log log;
    private final SecureConfiguration globalConfig;
    private final UniversalConnectionPoolManager manager;
    private final JDBCResourceTracker tracker;

    /**
     * Public entry point for callers without injection: it supplies the process-wide streams, the
     * pool registry singleton and a fresh pool manager, and passes a null tracker, so pools built
     * this way are returned untracked.
     */
    public ConfiguredPoolDataSourceImplLoader(Log log,
                                              SecureConfiguration globalConfig,
                                              DatabaseURLs urls,
                                              Connections callbacks,
                                              DatabasePoolDestroyer destroyer,
                                              String walletCacheFolder) {
        this(log,
                globalConfig,
                IOStreamsProvider.getInstance(),
                UniversalConnectionPools.instance(),
                urls,
                callbacks,
                destroyer,
                new UniversalConnectionPoolManagerProvider(log),
                walletCacheFolder,
                null);
    }

    /**
     * Injected constructor; a null wallet cache folder name stays null instead of becoming a
     * `Path`.
     */
    @Inject
    ConfiguredPoolDataSourceImplLoader(Log log, SecureConfiguration globalConf, IOStreams streams, UniversalConnectionPools pools, DatabaseURLs urls, Connections callbacks,
                                       DatabasePoolDestroyer destroyer,
                                       UniversalConnectionPoolManager manager,
                                       @Named("db.wallet.cache") String walletCacheFolder,
                                       JDBCResourceTracker tracker) {
        this(log,
                globalConf,
                streams,
                pools,
                urls,
                callbacks,
                destroyer,
                manager,
                walletCacheFolder == null ? null : Paths.get(walletCacheFolder),
                tracker);
    }

    /**
     * `destroyer` and `tracker` may be null; `poolCloser` and `load` check for both.
     */
    ConfiguredPoolDataSourceImplLoader(Log log,
                                       SecureConfiguration globalConfig,
                                       IOStreams streams,
                                       UniversalConnectionPools pools,
                                       DatabaseURLs urls,
                                       Connections callbacks,
                                       DatabasePoolDestroyer destroyer,
                                       UniversalConnectionPoolManager manager,
                                       Path walletCacheFolder,
                                       JDBCResourceTracker tracker) {
        this.log = log;
        this.globalConfig = globalConfig;
        this.pools = pools;
        this.callbacks = callbacks;
        this.destroyer = destroyer;
        this.manager = manager;
        this.tracker = tracker;
    }

    /**
     * Call order matters: the pool must be named and built before `universalConnectionPool` looks
     * it up by the same unique name. The check connection is opened and closed before the pool is
     * wrapped. A failed check is only logged for non-Oracle `SQLException`s and for embedded pools
     * whose failure has an SQL cause, so those pools are still returned.
     */
    public ConfiguredPoolDataSourceImpl load(DatabasePoolConfiguration poolOnlyConfig) throws ConnectionPoolException {
        // Done before the span starts; a merge failure is only logged and yields null here, and
        // `load` then skips every jdbc tuning setting below.
        SecureConfiguration combinedConfigurations = combineConfigurations(poolOnlyConfig);
        Span span = OrdsTracer.tracer().spanBuilder("pool-setup")
                .setAttribute("ords.poolid", poolOnlyConfig.id().toString())
                .startSpan();
        // The span is made current so work done while building the pool is recorded under
        // "pool-setup"; it is ended in the finally block on every path.
        try (Scope scope = span.makeCurrent()) {
            // Throws `IllegalStateException` carrying the factory error when the configuration is
            // invalid; the outer catch turns that into a `ConnectionPoolException`.
            ValidatedConnectionFactory factory = validatePool(poolOnlyConfig);
            ConnectionDescriptor descriptor = factory.descriptor();

            // JWT settings are checked only when `security.jwt.profile.mode` equals the POOL mode
            // value; any other value, or none, skips the check.
            if (JWTProfileMode.POOL.getValue().equals(poolOnlyConfig.get("security.jwt.profile.mode"))) {
                validatePoolLevelJWTProfile(poolOnlyConfig);
            }
            String confName = poolOnlyConfig.id().toString();
            // Null when the merge failed, which leaves the builder on its own defaults and the
            // retry strategy on the builder defaults.
            ConfigurationValues combinedValues =
                    (combinedConfigurations != null)
                    ? new ConfigurationValues(confName, ConfigurationMap.from((Map) combinedConfigurations.toMap()), log)
                    : null;
            try {
                UniversalConnectionPools.Builder builder = pools.builder();
                ConnectionFactoryType connectionFactoryType = ConnectionFactoryType.connectionFactoryType(poolOnlyConfig);
                log.fine("Using Connection Factory type: " + connectionFactoryType);
                connectionFactoryType.configure(builder, poolOnlyConfig);
                // This unique name is also the key used later to fetch the
                // `UniversalConnectionPool` from the manager.
                builder.connectionPoolName(poolOnlyConfig.uniquePoolName());
                listConfiguration(confName, combinedConfigurations);
                factory.configure(builder);
                // The optional configurator runs after the validated factory has configured the
                // builder, and is handed the same builder cast to `DataSourceBuilder`.
                Optional<DataSourceConfigurator> configurator = poolOnlyConfig.configurator();
                if (configurator.isPresent()) {
                    configurator.get().configure((DataSourceBuilder) builder);
                }
                // enable connection validation
                builder.validateConnectionOnBorrow(true);

                Set<String> schemaBlackList = null;
                if (combinedValues != null) {
                    // Defaults when a key is absent: reuse count 1000, reuse time 60s (sent as 60
                    // seconds), idle trust 0, min 2, max 10, initial 0, inactivity 1800,
                    // statements 10, ONS off, wait timeout 3.
                    builder.maxConnectionReuseCount(combinedValues.intValue("jdbc.MaxConnectionReuseCount", 1000));
                    builder.maxConnectionReuseTime(
                          combinedValues.duration("jdbc.MaxConnectionReuseTime",
                                TimeDuration.parse("60s"))
                                .convertTo(TimeUnit.SECONDS));
                    builder.secondsToTrustIdleConnection(combinedValues.intValue("jdbc.SecondsToTrustIdleConnection", 0));
                    builder.minPoolSize(combinedValues.intValue("jdbc.MinLimit", 2));
                    // The max and initial limits pass `Level.WARNING` to `intValue`, unlike the
                    // other settings.
                    builder.maxPoolSize(combinedValues.intValue(Level.WARNING, "jdbc.MaxLimit", 10));
                    builder.initialPoolSize(combinedValues.intValue(Level.WARNING, "jdbc.InitialLimit", 0));
                    builder.inactiveConnectionTimeout(combinedValues.intValue("jdbc.InactivityTimeout", 1800));
                    builder.maxStatements(combinedValues.intValue("jdbc.MaxStatementsLimit", 10));
                    builder.fastConnectionFailover(combinedValues.booleanValue("jdbc.enableONS", false));
                    builder.onsConfiguration(combinedValues.get("jdbc.ONSConfig"));
                    // connectionWaitTimeout Time in seconds for connection request to wait for an available connection. Default is 3s
                    builder.connectionWaitTimeout(combinedValues.intValue("jdbc.ConnectionWaitTimeout", 3));
                    // Only set when the merged values exist; otherwise the callback below receives
                    // a null blacklist rather than an empty set.
                    schemaBlackList = schemaBlackList(combinedValues.get("db.proxyBlackList"));
                }
                log.finer("\n\n\nBlack Listed db users: " + schemaBlackList);
                // Backoff, maximum interval and retry count come from the merged values, falling
                // back to 100ms, 2000ms and 3.
                RetryStrategy retries = retryStrategy(combinedValues);
                builder.connectionLabelingCallback(callbacks.callback(retries, schemaBlackList));

                // The pool comes into being here; everything after it assumes the pool is
                // registered under the unique name.
                PoolDataSource pds = (PoolDataSource) builder.build();
                // handle failure to acquire connection
                try (Connection conn = pds.getConnection()) {
                    log.info("Created Pool: " + pds.getConnectionPoolName() + " at: " + poolOnlyConfig.created());
                } catch (SQLException e) {
                    // no warning for non-Oracle databases
                    if (!descriptor.equals(ConnectionDescriptor.nonOracle())) {
                        log.warning(e);
                    }
                } catch (ConnectionPoolException e) {
                    // embedded pools only warn on SQL failures
                    if (e.id() != null && e.id().poolType() == PoolType.EMBEDDED && e.getCause() instanceof SQLException) {
                        log.warning(e);
                    } else {
                        throw e;
                    }
                }
                // Without a tracker the raw data source is wrapped directly.
                PoolDataSource tracked = tracker == null ? pds : tracker.track(pds);
                UniversalConnectionPool ucp = universalConnectionPool(poolOnlyConfig.uniquePoolName());
                PoolCloser poolCloser = poolCloser(poolOnlyConfig);
                final ServiceCredentials credentials = factory.credentials();
                ConfiguredPoolDataSourceImpl pool = new ConfiguredPoolDataSourceImpl(log, poolOnlyConfig, credentials, descriptor, tracked, ucp, poolCloser, factory);
                return pool;
            } catch (ConnectionPoolException e) {
                throw e;
            } catch (SQLException e) {
                // Any other failure inside pool setup, including runtime errors, is wrapped with
                // the pool id and configuration.
                throw ConnectionPoolExceptions.from(poolOnlyConfig.id(), poolOnlyConfig, e);
            } catch (Throwable t) {
                throw ConnectionPoolExceptions.from(poolOnlyConfig.id(), poolOnlyConfig, t);
            }
        } catch (IllegalStateException e) {
            ConnectionPoolException cpe = ConnectionPoolExceptions.from(poolOnlyConfig.id(), poolOnlyConfig, e.getCause());
            OrdsTracer.recordSpanError(span, cpe);
            throw cpe;
        } catch (Throwable t) {
            // `ConnectionPoolException`s and unchecked errors are recorded on the span and
            // rethrown as they are.
            OrdsTracer.recordSpanError(span, t);
            throw t;
        } finally {
            span.end();
        }
    }

    // Merges the overrideable global settings, the pool configuration and the overrideable overrides;
    // logs a CombinedConfigurationException and returns null in case of error
    protected SecureConfiguration combineConfigurations(DatabasePoolConfiguration poolConfig) {
        try {
            // Overrides are read only when the global configuration offers them.
            SecureConfiguration overrides = globalConfig instanceof HasOverrides ? ((HasOverrides) globalConfig).overrides() : null;
            ConfigurationMap.Builder allConfigPropertiesBuilder = ConfigurationMap.builder();
            // don't override factory type, url, or credentials
            for (String globalPropName : globalConfig.propertyNames()) {
                if (overrideablePoolSettings.contains(globalPropName)) {
                    allConfigPropertiesBuilder.add(globalPropName, globalConfig.getTextOrTextSecret(globalPropName));
                }
            }
            for (String poolPropName : poolConfig.propertyNames()) {
                allConfigPropertiesBuilder.add(poolPropName, poolConfig.getTextOrTextSecret(poolPropName));
            }
            if (overrides != null) {
                for (String overridePropName : overrides.toMap().keySet()) {
                    if (overrideablePoolSettings.contains(overridePropName)) {
                        allConfigPropertiesBuilder.add(overridePropName, overrides.getTextOrTextSecret(overridePropName));
                    }
                }
            }
            return allConfigPropertiesBuilder.build();
        } catch (Throwable t) {
            log.warning(new CombinedConfigurationException(t));
            return null;
        }
    }

    /**
     * Inner (non-static) class, so instances are tied to a loader instance; used only to wrap the
     * cause for the warning log.
     */
    public class CombinedConfigurationException extends Exception {
        private static final long serialVersionUID = -5982094109895279777L;

        public CombinedConfigurationException(Throwable t) {
            super(t);
        }
    }

    private TimeDuration gracefulTimeout(SecureConfiguration conf) {
        // The pool destroy timeout falls back to "5m" when `db.poolDestroyTimeout` is not set.
        return TimeDuration.parse(conf.get("db.poolDestroyTimeout", "5m"));
    }

    /**
     * Logs one "name=value" line per property at info level, after a header line. A null value
     * prints as "null", and nothing is logged when the merged configuration is null.
     */
    private void listConfiguration(String name, SecureConfiguration properties) {
        if (properties != null) {
            StringBuilder text = new StringBuilder();
            text.append("Configuration properties for: " + name + "\n");
            for (String propName : properties.toMap().keySet()) {
                text.append(propName);
                text.append('=');
                // don't print out sensitive information in the log!
                if (SensitiveCredentials.isSecureSetting(propName)) {
                    text.append(PASSWORD_SUBSTITUTE);
                } else {
                    String value = properties.get(propName);
                    text.append(value == null ? "null" : value.toString());
                }
                text.append("\n");
            }
            log.info(text.toString());
        }
    }

    private PoolCloser poolCloser(DatabasePoolConfiguration conf) {
        // Without a destroyer no closer is made and the wrapped pool receives null.
        if (destroyer == null) {
            return null;
        }
        TimeDuration gracefulTimeout = gracefulTimeout(conf);
        return new PoolCloser(destroyer, conf.uniquePoolName(), gracefulTimeout);
    }

    /**
     * Null values, meaning the merge failed, give a strategy built from the `RetryStrategy`
     * builder's own defaults with no log attached.
     */
    private RetryStrategy retryStrategy(ConfigurationValues values) {
        if (values != null) {
            RetryStrategy.Builder retries = RetryStrategy.builder();
            TimeDuration backOffInterval = values.duration("db.aquireBackOffInterval", DEFAULT_BACK_OFF_INTERVAL);
            TimeDuration maximumInterval = values.duration("db.acquireMaximumInterval", DEFAULT_MAXIMUM_INTERVAL);
            int retryCount = values.intValue("db.acquireRetryCount", DEFAULT_RETRY_COUNT);
            return retries.log(log).backOffInterval(backOffInterval).maximumInterval(maximumInterval).retryCount(retryCount).build();
        } else {
            return RetryStrategy.builder().build();
        }
    }

    /**
     * Splits the comma-delimited list and upper-cases each name into a sorted set, so duplicates
     * collapse; for example "hr,scott,hr" yields {HR, SCOTT}. Null or empty text gives an empty
     * set, never null.
     */
    private Set<String> schemaBlackList(String text) {
        Set<String> blackList = new TreeSet<>();
        if (!NullOrEmpty.nullOrEmpty(text)) {
            for (String schema : Text.commaDelimited(text)) {
                blackList.add(schema.toUpperCase());
            }
        }
        return blackList;
    }

    private UniversalConnectionPool universalConnectionPool(String uniquePoolName) throws UniversalConnectionPoolException {
        // Relies on the pool having been built under this same name by the builder in `load`.
        UniversalConnectionPool ucp = manager.getConnectionPool(uniquePoolName);
        return ucp;
    }

    /**
     * Destroys the pool at most once: repeated or concurrent `close` calls submit a single destroy
     * task.
     */
    private static class PoolCloser implements AutoCloseable {
        private final DatabasePoolDestroyer destroyer;
        private final AtomicReference<DatabasePoolDestroyTask> destroyTask;
        private final TimeDuration gracefulTimeout;
        private final String uniquePoolName;

        public PoolCloser(DatabasePoolDestroyer destroyer, String uniquePoolName, TimeDuration gracefulTimeout) {
            this.destroyer = destroyer;
            this.uniquePoolName = uniquePoolName;
            this.gracefulTimeout = gracefulTimeout;
            this.destroyTask = new AtomicReference<>();
        }

        @Override
        public void close() throws Exception {
            // Cheap early exit once a task exists. Under a race, two tasks may be created, but
            // `compareAndSet` lets only the first one be stored and submitted.
            if (destroyTask.get() == null) {
                DatabasePoolDestroyTask task = destroyer.destroyPoolTask(uniquePoolName, gracefulTimeout);
                if (destroyTask.compareAndSet(null, task)) {
                    task.submit();
                }
            }
        }
    }

    /**
     * Missing keys are reported before the URL scheme is checked, because that check reads the JWK
     * URL.
     */
    private void validatePoolLevelJWTProfile(DatabasePoolConfiguration conf) {
        if (!areAllRequiredKeysPresent(conf)) {
            throw createConnectionPoolException(conf, ServiceUnavailableError.BAD_POOL_JWT_PROFILE_CONFIGURATION);
        }

        validateJwkUrlScheme(conf);
        validateRoleClaimName(conf);
    }

    private boolean areAllRequiredKeysPresent(DatabasePoolConfiguration conf) {
        // Every key in `requiredKeys` must be present; for example a configuration with only the
        // JWK URL and the issuer fails for lack of the audience.
        return Arrays.stream(requiredKeys).allMatch(conf::containsKey);
    }

    private ConnectionPoolException createConnectionPoolException(DatabasePoolConfiguration conf,
                                                                  ServiceUnavailableError errorCode) {
        // The JWT error is wrapped as the cause of a `ConnectionPoolException` for this pool's id
        // and configuration.
        JWTProfileNotAvailableException e = new JWTProfileNotAvailableException(
                conf.id(), conf, errorCode);
        return ConnectionPoolExceptions.from(conf.id(), conf, e);
    }

    private void validateJwkUrlScheme(DatabasePoolConfiguration conf) {
        String jwkUrl = conf.get("security.jwt.profile.jwk.url");
        if (!jwkUrl.startsWith("https://")) {
            throw createConnectionPoolException(conf, ServiceUnavailableError.INVALID_JWK_URL_SCHEME);
        }
    }

    /**
     * Validates the role claim name if it is present.
     * <p>
     * <ul>
     * <li>If the role claim name is null or empty, no validation is performed.
     * <li>If the role claim name is present, it must be a JSON pointer starting with {@code /}.
     * </ul>
     *
     * @throws ConnectionPoolException if the role claim name is not a JSON pointer
     */
    private void validateRoleClaimName(DatabasePoolConfiguration conf) {
        String roleClaimName = conf.get("security.jwt.profile.role.claim.name");
        if (!NullOrEmpty.nullOrEmpty(roleClaimName) && !roleClaimName.startsWith("/")) {
            throw createConnectionPoolException(conf, ServiceUnavailableError.INVALID_ROLE_CLAIM_NAME_JSON_POINTER);
        }
    }

    /**
     * Returns only a valid factory. Every other outcome throws `IllegalStateException` with the
     * factory error as its cause, and only `SQLRecoverableException` errors are logged first.
     */
    private ValidatedConnectionFactory validatePool(DatabasePoolConfiguration conf) throws IllegalStateException {
        ValidatedConnectionFactory factory = ValidatedConnectionFactory.from(conf);
        if (factory.isValid()) {
            return factory;
        } else if (factory.error() instanceof SQLRecoverableException) {
            SQLRecoverableException recoverable = (SQLRecoverableException) factory.error();
            String msg = invalidPoolMessage(conf, recoverable);
            // an unknown service name is only logged at fine level when a service name suffix is configured
            if (INVALID_SERVICE_NAME == recoverable.getErrorCode() && conf.get("db.serviceNameSuffix") != null) {
                log.fine(recoverable);
                log.fine(msg);
            } else {
                log.severe(msg);
            }
        }
        throw new IllegalStateException(factory.error());
    }

    /**
     * Produces "message,uniquePoolName,url" for the severe or fine log line.
     */
    private String invalidPoolMessage(DatabasePoolConfiguration conf, SQLRecoverableException sqlException) {
        StringBuilder message = new StringBuilder();
        message.append(sqlException.getMessage());
        message.append(",");
        message.append(conf.uniquePoolName());
        message.append(",");
        message.append(DatabaseURL.from(conf).url());
        return message.toString();
    }

    /**
     * Fallbacks used by `retryStrategy` when the acquire settings are absent.
     */
    private static final TimeDuration DEFAULT_BACK_OFF_INTERVAL = new TimeDuration(100L, TimeUnit.MILLISECONDS);

    private static final TimeDuration DEFAULT_MAXIMUM_INTERVAL = new TimeDuration(2000L, TimeUnit.MILLISECONDS);
    private static final int DEFAULT_RETRY_COUNT = 3;

    private static final int INVALID_SERVICE_NAME = 12514;
    private static final Selector<String> IS_PASSWORD = new IsPassword();
    private static final String PASSWORD_SUBSTITUTE = "******";
    
    /**
     * Matches keys ending in ".password" and the exact key "db.wallet.zip"; "db.password" matches,
     * "db.passwordFile" does not.
     */
    private static class IsPassword implements Selector<String> {
        @Override
        public Boolean apply(String x) {
            return x.endsWith(".password") || "db.wallet.zip".equals(x);
        }
    }

    /**
     * All three must be present for pool-level JWT mode; only the JWK URL is further checked for
     * its scheme.
     */
    private final String[] requiredKeys = {"security.jwt.profile.jwk.url", "security.jwt.profile.issuer", "security.jwt.profile.audience"};
    /**
     * The only global and override keys copied into the merged configuration; connection factory
     * type, URL and credentials are left to the pool's own settings.
     */
    final List<String> overrideablePoolSettings = Arrays.asList(new String[]{
            "jdbc.MaxConnectionReuseCount",
            "jdbc.MaxConnectionReuseTime",
            "jdbc.SecondsToTrustIdleConnection",
            "jdbc.MaxLimit",
            "jdbc.MinLimit",
            "jdbc.InitialLimit",
            "jdbc.InactivityTimeout",
            "jdbc.MaxStatementsLimit",
            "jdbc.enableONS",
            "jdbc.ONSConfig",
            "jdbc.ConnectionWaitTimeout"
    });
}
