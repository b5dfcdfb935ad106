/*
 * Holds the settings a pool is built from, together with its identifier, creation time, optional
 * configurator and optional loader of newer settings. Every setting lookup is delegated to the
 * wrapped SecureConfiguration. Instances never change. modify() and the static of() hand out a
 * Builder that copies the fields, and build() makes a new configuration with a new unique pool
 * name. A counter shared across the process keeps each instance's pool name distinct, even when
 * the identifier and time repeat.
 */
package oracle.dbtools.common.config.db;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.headers.HasHttpEntityVersion;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.common.jdbc.HasConfiguration;
import oracle.dbtools.common.jdbc.LatestPoolConfigurationLoader;
import oracle.dbtools.conf.ConfigurationBase;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * The settings a pool is built from, together with the pool's identifier and the time the
 * configuration was taken. Equality is that of the settings only.
 */
public class DatabasePoolConfiguration extends ConfigurationBase implements HasConfiguration, HasHttpEntityVersion {
    /**
     * Shared by all instances in the JVM; incrementAndGet never hands out a number twice, so two
     * configurations for the same identifier and millisecond still differ.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final SecureConfiguration conf;
    private final Optional<DataSourceConfigurator> configurator;
    private final Instant created;
    private final DataSourceIdentifier id;
    private final Optional<LatestPoolConfigurationLoader> loader;
    private final String uniquePoolName;

    DatabasePoolConfiguration(DataSourceIdentifier id, Instant created, SecureConfiguration conf) {
        this(id, created, conf, Optional.empty(), Optional.empty());
    }

    private DatabasePoolConfiguration(DataSourceIdentifier id, Instant created, SecureConfiguration conf,
            Optional<DataSourceConfigurator> configurator, Optional<LatestPoolConfigurationLoader> loader) {
        // Only the settings are checked for null. The pool name joins the identifier, the creation
        // time in epoch milliseconds (0 when absent) and the next sequence number; for example, a
        // time of 1000 ms and sequence 7 give a name ending in "|1000|7".
        Objects.requireNonNull(conf);
        this.id = id;
        this.created = created;
        this.conf = conf;
        this.configurator = configurator;
        this.loader = loader;
        // every configuration gets its own pool, so a pool being replaced and its successor never
        // share a name
        this.uniquePoolName = id + "|" + (created == null ? 0 : created.toEpochMilli()) + "|" + SEQUENCE.incrementAndGet();
    }

    /**
     * The settings, without the identifier and creation time.
     */
    @Override
    public SecureConfiguration conf() {
        return conf;
    }

    @Override
    public Optional<DataSourceConfigurator> configurator() {
        return configurator;
    }

    public boolean containsKey(String name) {
        // Presence is judged through getTextOrTextSecret, so a setting held only as a secret also
        // counts as present.
        return conf.getTextOrTextSecret(name) != null;
    }

    public Instant created() {
        return created;
    }

    /**
     * The entity version of versioned settings, otherwise no version.
     */
    @Override
    public HttpEntityVersion entityVersion() {
        if (conf instanceof HasHttpEntityVersion) {
            return ((HasHttpEntityVersion) conf).entityVersion();
        }
        return HttpEntityVersion.NO_VERSION;
    }

    @Override
    public String get(String name) {
        return conf.get(name);
    }

    @Override
    public TextSecret getSecret(String name) {
        return conf.getSecret(name);
    }

    @Override
    public TextOrTextSecret getTextOrTextSecret(String name) {
        return conf.getTextOrTextSecret(name);
    }

    @Override
    public DataSourceIdentifier id() {
        return id;
    }

    /**
     * The source the settings came from, when it can supply newer ones.
     */
    public Optional<LatestPoolConfigurationLoader> loader() {
        return loader;
    }

    public Builder modify() {
        // The copy keeps identifier, settings, time, configurator and loader, but building it
        // always yields a new unique pool name even when nothing is changed.
        return new Builder(id, conf).created(created).configurator(configurator).loader(loader);
    }

    @Override
    public Iterable<String> propertyNames() {
        return conf.propertyNames();
    }

    @Override
    public Map<String, TextOrTextSecret> toMap() {
        return conf.toMap();
    }

    /**
     * The name the pool of this configuration is registered under with the pool manager.
     */
    public String uniquePoolName() {
        return uniquePoolName;
    }

    /**
     * A builder taking the identifier, settings and configurator of the given source. When the
     * source can supply newer settings it is kept as the loader.
     */
    public static Builder of(HasConfiguration source) {
        // The creation time is left unset, so build() gives a null time and a 0 in the pool name
        // unless created() is called.
        Builder b = new Builder(source.id(), source.conf()).configurator(source.configurator());
        if (source instanceof LatestPoolConfigurationLoader) {
            b.loader(Optional.of((LatestPoolConfigurationLoader) source));
        }
        return b;
    }

    /**
     * A mutable builder with no locking; configurator and loader are never null because their
     * setters turn null into Optional.empty().
     */
    public static class Builder {
        private SecureConfiguration conf;
        private Optional<DataSourceConfigurator> configurator = Optional.empty();
        private Instant created;
        private DataSourceIdentifier id;
        private Optional<LatestPoolConfigurationLoader> loader = Optional.empty();

        private Builder(DataSourceIdentifier id, SecureConfiguration conf) {
            this.id = id;
            this.conf = conf;
        }

        public DatabasePoolConfiguration build() {
            return new DatabasePoolConfiguration(id, created, conf, configurator, loader);
        }

        /**
         * Plain settings replace the current ones; a pool configuration supplies its settings and,
         * if it has one, its configurator.
         */
        public Builder conf(SecureConfiguration conf) {
            // A pool configuration passed here is unwrapped to its inner settings, so
            // configurations never nest. Its configurator replaces the current one only when
            // present, and its identifier, time and loader are ignored.
            if (conf instanceof DatabasePoolConfiguration) {
                DatabasePoolConfiguration poolConf = (DatabasePoolConfiguration) conf;
                this.conf = poolConf.conf();
                if (poolConf.configurator().isPresent()) {
                    this.configurator = poolConf.configurator();
                }
            } else {
                this.conf = conf;
            }
            return this;
        }

        public Builder configurator(Optional<DataSourceConfigurator> configurator) {
            // Null becomes empty, so build() never stores a null Optional.
            this.configurator = configurator == null ? Optional.empty() : configurator;
            return this;
        }

        public Builder created(Instant created) {
            this.created = created;
            return this;
        }

        public Builder id(DataSourceIdentifier id) {
            this.id = id;
            return this;
        }

        public Builder loader(Optional<LatestPoolConfigurationLoader> loader) {
            // Null becomes empty here too, keeping loader() non-null on the built configuration.
            this.loader = loader == null ? Optional.empty() : loader;
            return this;
        }
    }
}
