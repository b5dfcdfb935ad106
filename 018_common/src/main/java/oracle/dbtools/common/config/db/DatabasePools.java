/*
 * Serves cached database pools by identifier and reports whether each is present and valid.
 * Configurations come from a DataSourceConfigurationsProvider and are turned into pools through
 * DatabasePoolConfigurations and DatabasePoolLoader. A RefreshablePoolDataSources caches them,
 * keyed by pool identifier. Every lookup then checks that the requested container exists in a
 * valid pool. A configuration update destroys the cached pools it touched, so later lookups reload
 * them. Shutdown closes the whole cache.
 */
package oracle.dbtools.common.config.db;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Clock;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.Validity;
import oracle.dbtools.common.jdbc.ConfigurationDoesNotExistException;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.dbtools.common.jdbc.ContainerDoesNotExistException;
import oracle.dbtools.common.jdbc.provider.DataSourceProvider;
import oracle.dbtools.common.jdbc.provider.HasConnection;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.common.zip.ZipBuilder;
import oracle.dbtools.conf.rest.ConfigurationSerializer;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Provides and caches the database pools used for JDBC connections.
 * 
 */
@Provides
@ApplicationScoped
@Priority(Integer.MAX_VALUE - 4)
public class DatabasePools implements DataSourceProvider, Lifecycle, DataSourceValidity, ConfigurationSerializer {

    private final DataSourceConfigurationsProvider confs;
    private final Log log;
    /**
     * The cache holds failed loads as invalid entries as well as working pools; errorDuration and
     * idleTimeout are passed to it.
     */
    private final RefreshablePoolDataSources<DatabasePool> pools;

    @Inject
    // CHECKSTYLE:OFF
    DatabasePools(Log log,
            Clock clock,
            DataSourceConfigurationsProvider confs,
            ConfiguredPoolDataSourceImplLoader loader,
			@Named("db.invalidPoolTimeout") TimeDuration errorDuration,
			@Optional @Named("db.idlePoolTimeout") TimeDuration idleTimeout) {
    // CHECKSTYLE:ON
        this.log = log;
        this.confs = confs;
        // The same provider feeds both the configuration lookups and serialization or update
        // requests.
        DatabasePoolConfigurations poolConfs = new DatabasePoolConfigurations(clock, confs);
        DatabasePoolLoader poolLoader = new DatabasePoolLoader(log, poolConfs, loader);
        this.pools = new RefreshablePoolDataSources<>(clock, poolLoader, log, errorDuration, idleTimeout);
    }

    public Set<Map.Entry<DataSourceIdentifier, MaybeValid<DatabasePool>>> cached() {
        return this.pools.cached();
    }

    public MaybeValid<DatabasePool> cached(DataSourceIdentifier id) {
        return this.pools.cached(id);
    }

    @Override
    public DatabasePool dataSource(DataSourceIdentifier id) throws SQLException, ConnectionPoolException {
        // CHECKSTYLE:OFF
        MaybeValid<DatabasePool> pool = pool(id);
        // CHECKSTYLE:ON
        switch (pool.validity()) {
        // An absent pool is reported as a missing configuration for the requested id.
        case NOT_PRESENT:
            throw ConnectionPoolExceptions.configurationDoesNotExist(id);
        case INVALID:
            // An invalid entry rethrows a duplicate of its recorded ConnectionPoolException rather
            // than the cached instance.
            throw ((ConnectionPoolException) pool.errorAs(ConnectionPoolException.class)).duplicate();
          // Reached only for a valid entry, the one case left once NOT_PRESENT and INVALID are
          // handled.
          default:
            return pool.get();
        }
    }

    /**
     * Test whether the pool is present. This does not test if the pool is in a valid state.
     *
     * @param id
     * @return {@code true} if the pool is present, {@code false} otherwise
     */
    @Override
    public boolean isPresent(DataSourceIdentifier id) {
      boolean isPresent = false;
      try {
        MaybeValid<DatabasePool> pool = pool(id);
        // An entry that is present but invalid still counts, so a pool that failed to load makes
        // this true.
        if (pool.validity().isPresent()) {
          isPresent = true;
        }
      } catch (ConfigurationDoesNotExistException e) {
        //intentionally left blank
      }
      return isPresent;
    }
    
    /**
     * Test whether the pool is present and in a valid state. If the pool does not exist or is invalid,
     * then a message will be reported to the error log if  {@code  logError } is true.
     * 
     * @param id
     * @param logError logs the error when = true
     * @return true if pool is valid, else false
     *
     */
    @Override
    public boolean isValid(DataSourceIdentifier id, boolean logError) {
      boolean valid = false;
      try {
        MaybeValid<DatabasePool> pool = pool(id);
        if (pool.validity().isValid()) {
          // A valid cache entry only makes the result true if the requested container also exists.
          valid = pool.get().containerExists(id.container());
        } else {
          if (logError) {
            switch (pool.validity()) {
            case  NOT_PRESENT:
              // A missing pool is logged at finest; any other invalid state logs its error at
              // severe.
              log.finest("Service: " + id + " does not exist");
              break;
            default:
              ConnectionPoolException e = (ConnectionPoolException) pool.errorAs(ConnectionPoolException.class);
              log.severe(e);
              break;
            }  
          }
          valid = false;
        }
      } catch (ConfigurationDoesNotExistException e) {
        if (logError) {
          log.finest("Pool: " + id + " does not exist");
        }
      }
      return valid;
    }

    @Override
    public void retrieveConfiguration(ZipBuilder zip) throws IOException {
      this.confs.retrieveConfiguration(zip);
    }

    @Override
    public void shutdown() {
      invalidateAll();
    }

    @Override
    public void startup() {
      //intentionally left blank
    }

    class Updater implements ConfigurationSerializer.Updater {
        private final DataSourceConfigurationsProvider.Updater delegate;

        Updater(DataSourceConfigurationsProvider.Updater delegate) {
            this.delegate = delegate;
        }

        @Override
        public void finish() {
            // Delegating first lets the provider store the changes and report which identifiers
            // changed.
            List<DataSourceIdentifier> updated = delegate.finish();
            if (updated == null) {
                // if there is no list of updated identifiers, then all pools are invalidated
                Set<Map.Entry<DataSourceIdentifier, MaybeValid<DatabasePool>>> existing = pools.cached();
                for (Map.Entry<DataSourceIdentifier, MaybeValid<DatabasePool>> entry : existing) {
                    DataSourceIdentifier id = entry.getKey();
                    DatabasePools.this.destroy(id);
                }
                log.info("reloaded pools: " + existing);
            } else {
                // Only the pools named in the list are destroyed; other cached pools stay in use.
                for (DataSourceIdentifier id : updated) {
                    DatabasePools.this.destroy(id);
                }
                log.info("reloaded pools: " + updated);
            }
        }

        @Override
        public boolean removeConfigurationResource(String name) throws IOException {
            return delegate.removeConfigurationResource(name);
        }

        @Override
        public boolean storeConfigurationResource(String name, InputStream content) throws IOException {
            return delegate.storeConfigurationResource(name, content);
        }

    }

    @Override
    public ConfigurationSerializer.Updater startUpdate() {
        Updater updater = new Updater(this.confs.startUpdate());
        return updater;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Database Pool Statistics:\n");
      for (Map.Entry<DataSourceIdentifier, MaybeValid<DatabasePool>> pool : pools.cached()) {
        builder.append(pool.getKey());
        MaybeValid<DatabasePool> instance = pool.getValue();
        builder.append(": ");
        // A valid entry prints "valid" and an invalid one prints its error. Both get one more line
        // break, so valid entries end with a blank line.
        if (Validity.VALID == instance.validity()) {
          builder.append("valid\n");
        } else {
          builder.append(instance.error().toString());
        }
        builder.append("\n");
      }
      builder.append("\n");
      return builder.toString();
    }
    

  @Override
  public MaybeValid<DataSourceIdentifier> validity(DataSourceIdentifier id) {
    // Only legacy pool types are checked; for any other type the result is null.
    if (id.poolType().isLegacy()) {
      MaybeValid<DatabasePool> pool = pool(id);
      // The cache may still hold the pool as valid after the pool itself has become invalid. That
      // case is reported as invalid with an IllegalStateException.
      if (pool.isValid() && !pool.get().isValid()) {
        return pool.invalid(new IllegalStateException()).transform((t)->id);
      } else {
        return pool.transform((t) -> id);
      }
    }
    return null;
  }
  
  void destroy(DataSourceIdentifier id) {
    this.pools.destroy(id);
  }
	
    void invalidateAll() {
        this.pools.close();
    }

    private MaybeValid<DatabasePool> pool(DataSourceIdentifier id) {
        // Requests for different containers in one pool share a single cache entry; the container
        // is checked on each request.
        DataSourceIdentifier poolKey = id.poolIdentifier();
        MaybeValid<DatabasePool> validity = pools.pool(poolKey);
        if (validity.isValid()) {
            // a valid pool is only usable if the requested container exists
            boolean containerExists = validity.get().containerExists(id.container());
            if (containerExists) {
                return validity;
            } else {
                ContainerDoesNotExistException containerDoesNotExist = ConnectionPoolExceptions
                        .containerDoesNotExist(id, validity.get().conf());
                // Keeps the cached pool but answers this request as invalid, naming the missing
                // container.
                return validity.invalid(containerDoesNotExist);
            }
        } else {
            return validity;
        }
    }
    
    /**
     * Runs a count query and returns the first column of the first row. Any failure, including a
     * missing view or an empty result where getInt throws, yields 0.
     */
    private int schemaCount(HasConnection connectionFactory, DataSourceIdentifier id, String schemaCountStmt) {
        int schemaCount = 0;
        try (Connection conn = connectionFactory.getConnection(); PreparedStatement stmt = conn.prepareStatement(schemaCountStmt); 
        	 ResultSet rs = stmt.executeQuery()) {
			rs.next();
			schemaCount = rs.getInt(1);
		} catch (Throwable t) { // Really Throwable, not SQLException to catch RuntimeExceptions too
			// pool_config view not present on ORDS schema
			log.finest(t);
		} 
        
        return schemaCount;
    }

    /**
     * For an ORDS_PUBLIC_USER pool, compares the APEX workspaces reported by the APEX_LISTENER pool_config view
     * with the APEX enabled workspaces in the ORDS metadata. If ORDS reports none but APEX reports some,
     * APEX was installed after RESTful services and a message describing the required validation is logged.
     * 
     */
    private void validateApexPoolConfigView(DataSourceIdentifier id, ValidatedConnectionFactory connectionFactory) {
    	// Only ORDS_PUBLIC_USER pools are compared; other types do nothing.
    	PoolType type = id.poolType();
        if (PoolType.ORDS_PUBLIC_USER == type) {
	        // Clears the schema so the comparison uses the base ORDS_PUBLIC_USER pool for this id.
	        DataSourceIdentifier ordsSchema = id.modify().schema(null).poolType(PoolType.ORDS_PUBLIC_USER).build();
	        // Same pool identity with the APEX_LISTENER type, used to find the APEX side's
	        // configuration.
	        DataSourceIdentifier apexListener = ordsSchema.modify().poolType(PoolType.APEX_LISTENER).build();
	        SecureConfiguration apexListenerConf = confs.conf(apexListener);
	    	// Without an APEX_LISTENER configuration, or when its connection fails validation,
	    	// nothing is compared or logged.
	    	if (apexListenerConf != null) {
	    		ValidatedConnectionFactory apexListenerConnectionFactory = ValidatedConnectionFactory.from(apexListenerConf);
	    		if (apexListenerConnectionFactory.isValid()) {
	    			int apexListenerCount = schemaCount(apexListenerConnectionFactory, apexListener, "select count(*) from pool_config");
	    			int ordsPublicUserCount = schemaCount(connectionFactory, ordsSchema, "select count(*) from ords_metadata.unified_pool_config where schema_type = 'BOTH' or schema_type = 'APEX' or schema_type is NULL");
	    				
	      	        // Warns only when the ORDS count is 0 and the APEX count is not. For example,
	      	        // 0 and 4 log the message, while 2 and 4 log nothing.
	      	        if ( ordsPublicUserCount == 0 &&  apexListenerCount != 0) {
	      	        	String productName = Version.INSTANCE.getProductName();
	        	        StringBuilder msg = new StringBuilder();
       	                msg.append("*** The pool named: ");
       	                msg.append(ordsSchema);
       	                msg.append(" is reporting no APEX workspaces are enabled for RESTful Services,\n but the pool named: ");
       	                msg.append(apexListener);
       	                msg.append(" is reporting ");
       	                msg.append(apexListenerCount);
       	                msg.append(" workspaces are enabled.\n");
       	                msg.append("This implies APEX was installed after " + productName);
       	                msg.append(". Please run the following command and restart " + productName + ":\n");
       	                msg.append("\tjava -jar ");
       	             	msg.append(Version.INSTANCE.getProductAbbreviation());
       	                msg.append(".war validate --database ");
       	                String poolName = ordsSchema.pool();
       	                msg.append(poolName);
       	                msg.append("\n");
       	                msg.append("APEX based RESTful Services, including those used to serve static resources will not function until this has been done.\n***");
       	                log.severe(msg.toString());
	        	    }
	    		}
	    	}
        } 
    }

    /**
     * Returns the factory only if it validates; otherwise its error is wrapped with the identifier
     * and configuration and thrown.
     */
    private ValidatedConnectionFactory validateConnection(DataSourceIdentifier poolIdentifier, SecureConfiguration conf) throws ConnectionPoolException {
        ValidatedConnectionFactory factory = ValidatedConnectionFactory.from(conf);
        if (factory.isValid()) {
            return factory;
        } else {
            throw ConnectionPoolExceptions.from(poolIdentifier, conf, factory.error());
        }
    }
}
