/*
 * A single accessor for the connection a generator uses.
 */
package oracle.dbtools.rest.resource.generator;

import java.sql.Connection;

/**
 * The database connection a resource generator works with while servicing a request.
 */
public interface ResourceGeneratorConnections {

	Connection getConnection();
}
