/*
 * Connection-pool exception for a data source identifier whose service does not exist. It carries
 * the SERVICE_DOES_NOT_EXIST error, a translatable message built from the identifier, and the
 * configuration in effect when it was raised. duplicate() builds a new, equal exception from the
 * same identifier, cause and configuration.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.plugin.api.i18n.Translatable;

public class ServiceDoesNotExistException extends ConnectionPoolException implements HasConfiguration {
  private final SecureConfiguration conf;
  private static final long serialVersionUID = 3188586251666942051L;

  ServiceDoesNotExistException(DataSourceIdentifier id, Throwable cause, SecureConfiguration conf) {
    super(ServiceUnavailableError.SERVICE_DOES_NOT_EXIST, id, msg(id), cause);
    this.conf = conf;
  }
    
  @Override
  public SecureConfiguration conf() {
    return this.conf;
  }

  @Override
  public ConnectionPoolException duplicate() {
    return new ServiceDoesNotExistException(id(), getCause(), conf);
  }

  private static Translatable msg(DataSourceIdentifier id) {
    // The pool identifier's string form is the only argument substituted into the
    // SERVICE_DOES_NOT_EXIST message.
    return new TranslatableMessage(DbCommonMessages.class,"SERVICE_DOES_NOT_EXIST", "", new Object[] { id.poolIdentifier().toString() });
  }
}
