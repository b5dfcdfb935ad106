package oracle.dbtools.plugin.api.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLTransientConnectionException;
import java.util.Iterator;
import java.util.function.Function;

import oracle.dbtools.plugin.api.conf.HostContext;

/**
 * The {@code JDBCDataSource} interface manages a set of JDBC Connections. In addition to
 * providing methods for obtaining a {@code Connection} to a {@link java.lang.String schema},
 * it includes a method for validating credentials.
 * <p>
 * {@code JDBCDataSource} implements the {@link java.lang.Iterable Iterable&lt;String&gt;}
 * interface; the elements of the iterator represent the schemas on which connections may
 * be retrieved.
 *
 */
public interface JDBCDataSource 
	extends Iterable<String>, Function<String, Connection> {

	/**
	 * Lets a data source be passed wherever a Function<String, Connection> is expected.
	 * Function.apply cannot throw the checked SQLException, so it is rethrown unchecked through
	 * wrap.
	 */
	@Override
	default Connection apply(String schema) 
		throws IllegalArgumentException, IllegalStateException, RuntimeException {
		
		try {
			return connection(schema);
		} catch (SQLException e) {
			throw wrap(e);
		}
	}
	
    /**
     * Opens a {@code java.sql.Connection} to a schema.
     * @param schema the schema for the new connection.
     * @throws SchemaNotAvailableException if schema is not available on this data source.
     * @throws SQLException if a database access error occurs
     * @return a {@link java.sql.Connection}.
     */
    Connection connection(String schema) throws SchemaNotAvailableException, SQLException;
    
    /**
     * Validate the set of credentials with those from this DataSource. 
     * @param username the {@link java.lang.String username}
     * @param password the {@link java.lang.String password}
     * @return true if the contents of the credentials match those of the 
     *         DataSource; false otherwise.
     */
    boolean authenticate(String username, char[] password);
    
    /**
     * Obtain the context (if any) associated with this DataSource.
     * @return a HostContext or null.
     */
    default HostContext hostContext() {
    	// Implementations without a context keep this default, so callers must handle null.
    	return null;
    }
    
    /**
     * Obtain a value of an ORDS property associated with this DataSource.
     * @param name of a property that may be associated with this DataSource
     * @return the property value.
     */
    String ordsPropertyValue(String name);
    
    /**
     * Obtain the service associated with this DataSource.
     * @return the "service" alias for this DataSource.
     */
    String serviceID();
    
    /**
     * Iterable.iterator cannot declare SQLException, so a failure in schemas() surfaces as the
     * unchecked exception chosen by wrap.
     */
    @Override
    default Iterator<String> iterator(){
    	try {
			return schemas().iterator();
		} catch (SQLException e) {
			throw wrap(e);
		}
    }
    
    /**
     * Obtain an {@code Iterable<String>} over a set of schemas with which 
     * connections may be requested with a call to {@code connection()} 
     * @return an Iterable over a set of the available schemas.
     * @throws SQLException if a database access error occurs
     */
    Iterable<String> schemas() throws SQLException;
    
    /**
     * Only SQLTransientConnectionException is split by SQLState: "08003" gives
     * IllegalArgumentException, "08004" gives IllegalStateException, and "08001", any other state
     * or a null state give a plain RuntimeException. Every other SQLException becomes a plain
     * RuntimeException. The original is always kept as the cause. It returns rather than throws,
     * so callers write "throw wrap(e)".
     */
    static RuntimeException wrap(SQLException e) {
		if (e instanceof SQLTransientConnectionException) {
			String sqlState = e.getSQLState();
			// A switch on a null String throws NullPointerException, so a missing state is handled
			// before the switch.
			if (sqlState == null) {
				return new RuntimeException(e);
			}
			switch (sqlState) {
			case "08003": 
				return new IllegalArgumentException(e);
			case "08004":
				return new IllegalStateException(e);
			case "08001":
			default:
				return new RuntimeException(e);
			}
		}
		return new RuntimeException(e);
	}
}
