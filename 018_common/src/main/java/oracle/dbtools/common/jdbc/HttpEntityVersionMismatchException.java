/*
 * Reports that a pool's HTTP entity version differs from the one expected, carrying the found and
 * expected versions and a history of version pairs. The constructor builds a translatable message
 * from the pool name and these values. It passes that message, with the
 * HTTP_ENTITY_VERSION_MISMATCH service-unavailable error, to ConnectionPoolException. conf()
 * serves HasConfiguration, and duplicate() builds an equal exception from the same fields.
 */
package oracle.dbtools.common.jdbc;

import java.util.List;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.plugin.api.i18n.Translatable;

public class HttpEntityVersionMismatchException extends ConnectionPoolException implements HasConfiguration {
    private final SecureConfiguration conf;

    HttpEntityVersion expectedVersion;

    HttpEntityVersion foundVersion;

    /**
     * The history list is kept by reference and passed as it is into the message and into
     * duplicate.
     */
    List<Pair<HttpEntityVersion, HttpEntityVersion>> httpEntityVersionHistory;

    HttpEntityVersionMismatchException(DataSourceIdentifier id, SecureConfiguration conf, 
    		                           HttpEntityVersion foundVersion, HttpEntityVersion expectedVersion,
    		                           List<Pair<HttpEntityVersion, HttpEntityVersion>> httpEntityVersionHistory ) {
        super(ServiceUnavailableError.HTTP_ENTITY_VERSION_MISMATCH, id, msg(id, foundVersion, expectedVersion, httpEntityVersionHistory));
        this.conf = conf;
        this.foundVersion = foundVersion;
        this.expectedVersion = expectedVersion;
        this.httpEntityVersionHistory = httpEntityVersionHistory;
    }

    @Override
    public SecureConfiguration conf() {
        return conf;
    }

    @Override
    public ConnectionPoolException duplicate() {
        return new HttpEntityVersionMismatchException(super.id(), conf,foundVersion,expectedVersion,httpEntityVersionHistory);
    }

    private static final long serialVersionUID = -7076161476061361064L;

    /**
     * The pool name comes from the identifier's pool type. Arguments go to the
     * HTTP_ENTITY_VERSION_MISMATCH message in the order pool name, found version, expected
     * version, history.
     */
    private static Translatable msg(DataSourceIdentifier id, HttpEntityVersion foundVersion, 
    		                        HttpEntityVersion expectedVersion,
    		                        List<Pair<HttpEntityVersion, HttpEntityVersion>> httpEntityVersionHistory ) {
        String poolName = id.poolType().poolName(id.pool());
        return new TranslatableMessage(DbCommonMessages.class,
                                       "HTTP_ENTITY_VERSION_MISMATCH",
                                       "",
                                       new Object[] {poolName, foundVersion, expectedVersion, httpEntityVersionHistory});
    }

}
