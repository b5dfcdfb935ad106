/*
 * Signals that the container named by a data source identifier does not exist, and keeps the pool
 * configuration involved. Its message names the identifier with the schema cleared.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.plugin.api.i18n.Translatable;

public class ContainerDoesNotExistException extends ConnectionPoolException implements HasConfiguration
{
    @Override
    public SecureConfiguration conf()
    {
        return conf;
    }

    @Override
    public ConnectionPoolException duplicate() {
        return new ContainerDoesNotExistException(super.id(), super.getCause(), conf);
    }
    
    private final SecureConfiguration conf;

    ContainerDoesNotExistException(DataSourceIdentifier id, Throwable cause, SecureConfiguration conf) {
        super(ServiceUnavailableError.CONTAINER_DOES_NOT_EXIST, id, msg(id), cause);
        this.conf = conf;
    }
    
    private static Translatable msg(DataSourceIdentifier id) {    	
    	// Clearing the schema makes the message show only the container-level form of the
    	// identifier.
    	final DataSourceIdentifier containerId = id.modify().schema(null).build();
    	return new TranslatableMessage(DbCommonMessages.class, "CONTAINER_DOES_NOT_EXIST", "", new Object[] {containerId.toString()});        	
    }
    
    private static final long serialVersionUID = -395385349607928045L;
}
