/*
 * Builds DatabasePoolConfiguration values stamped with the instant read from the held Clock. The
 * public path wraps an existing HasConfiguration directly. The package-level path looks up a
 * SecureConfiguration by identifier in the held DataSourceConfigurations and turns a missing entry
 * into a configuration-does-not-exist error.
 */
package oracle.dbtools.common.config.db;

import java.time.Clock;
import java.time.Instant;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.jdbc.ConfigurationDoesNotExistException;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.dbtools.common.jdbc.HasConfiguration;
import oracle.dbtools.common.pools.DataSourceConfigurations;

/**
 *
 * Uses an injected DataSourceConfigurations to construct DatabasePoolConfiguration instances
 *
 *
 */
public class DatabasePoolConfigurations {

  private final Clock clock;
  private final DataSourceConfigurations confs;
  
  public DatabasePoolConfigurations(Clock clock) {
    this(clock, null);
  }


  DatabasePoolConfigurations(Clock clock, DataSourceConfigurations confs) {
    this.clock = clock;
    this.confs = confs;
  }

 
  public DatabasePoolConfiguration from(HasConfiguration conf) throws ConfigurationDoesNotExistException {
    Instant created = clock.instant();
    return DatabasePoolConfiguration.of(conf).created(created).build();
  }

  Clock clock() {
    return clock;
  }
  
  DataSourceConfigurations confs() {
    return confs;
  }
  
  /**
   * Reads the clock before the lookup, so the created instant marks when the pool configuration
   * was requested.
   */
  DatabasePoolConfiguration from(DataSourceIdentifier id) {
    Instant created = clock.instant();
    return from(created, id);
  }

  DatabasePoolConfiguration from(DataSourceIdentifier id, Instant created, SecureConfiguration conf) {
    // A null lookup result means no configuration is stored for the id, so no pool configuration
    // is built and the error names that id.
    if (conf == null) {
      throw ConnectionPoolExceptions.configurationDoesNotExist(id);
    } else {
      DatabasePoolConfiguration poolConf = new DatabasePoolConfiguration(id, created, conf);
      return poolConf;
    }
  }

  DatabasePoolConfiguration from(Instant created, DataSourceIdentifier id) throws ConfigurationDoesNotExistException {
    SecureConfiguration conf  = confs.conf(id);
    return from(id, created, conf);
  }


}
