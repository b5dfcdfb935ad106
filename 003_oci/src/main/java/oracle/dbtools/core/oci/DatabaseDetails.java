/*
 * Gives one read-only view of an OCI Database Tools connection, whatever its database kind. The
 * static factory of() switches on the connection's reported database type and wraps the SDK
 * connection in a matching private adapter. The public getters then forward either to that adapter
 * or to the SDK connection itself. The adapter builds a JDBC URL for each kind: Oracle uses the
 * thin prefix, MySQL and PostgreSQL add a scheme only when it is missing, and generic JDBC passes
 * the stored URL through. Instances keep no state beyond the wrapped connection and its adapter.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.databasetools.model.DatabaseToolsConnection;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnectionGenericJdbc;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnectionMySql;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnectionOracleDatabase;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnectionPostgresql;
import com.oracle.bmc.databasetools.model.DatabaseToolsUserPasswordSecretId;

public final class DatabaseDetails {
	private final OCIDBToolsConnection connection;
	private final DatabaseWrapper delegate;
	
	/**
	 * Per-database-kind adapter; each subclass casts the SDK connection once in its constructor,
	 * so a connection whose subtype does not match its reported type fails there with
	 * ClassCastException.
	 */
	private abstract static class DatabaseWrapper {
		public abstract String getDatabaseType();
		public abstract String getConnectString();
		public abstract String getUrl();
		public abstract String getUserName();
		/**
		 * Only the Oracle adapter overrides this, so MySQL, PostgreSQL and generic JDBC
		 * connections always report false.
		 */
		public boolean hasPassword() {
			return false;
		}
	}

	private static final class OracleDatabaseWrapper
		extends DatabaseWrapper
	{
		private final DatabaseToolsConnectionOracleDatabase database;

		private OracleDatabaseWrapper(DatabaseToolsConnection conn) {
			this.database = (DatabaseToolsConnectionOracleDatabase) conn;
		}

		@Override
		public String getDatabaseType() {
			return OCIDBToolsConnection.DatabaseType.ORACLE.name();
		}

		@Override
		public String getConnectString() {
			return database.getConnectionString();
		}

		@Override
		public String getUrl() {
			// The connect string is appended unchanged, e.g. "host:1521/svc" becomes
			// "jdbc:oracle:thin:@host:1521/svc".
			return "jdbc:oracle:thin:@"+getConnectString();
		}

		@Override
		public String getUserName() {
			return database.getUserName();
		}
		
		@Override
		public boolean hasPassword() {
			// True only when the password is held as a secret id reference; any other password
			// form, or none, gives false.
			return (database.getUserPassword() instanceof DatabaseToolsUserPasswordSecretId);
		}
	}

	private static final class MySqlDatabaseWrapper
		extends DatabaseWrapper
	{
		private final DatabaseToolsConnectionMySql database;

		private MySqlDatabaseWrapper(DatabaseToolsConnection conn) {
			this.database = (DatabaseToolsConnectionMySql) conn;
		}

		@Override
		public String getDatabaseType() {
			return OCIDBToolsConnection.DatabaseType.MYSQL.name();
		}

		@Override
		public String getConnectString() {
			return database.getConnectionString();
		}

		@Override
		public String getUrl() {
			String cs = getConnectString();
			return cs != null && cs.startsWith("mysql://") ? "jdbc:"+cs : "jdbc:mysql://"+cs;
		}

		@Override
		public String getUserName() {
			return database.getUserName();
		}
	}

	private static final class PostgressDatabaseWrapper
		extends DatabaseWrapper
	{
		private final DatabaseToolsConnectionPostgresql database;

		private PostgressDatabaseWrapper(DatabaseToolsConnection conn) {
			this.database = (DatabaseToolsConnectionPostgresql) conn;
		}

		@Override
		public String getDatabaseType() {
			return OCIDBToolsConnection.DatabaseType.POSTGRESS.name();
		}

		@Override
		public String getConnectString() {
			return database.getConnectionString();
		}

		@Override
		public String getUrl() {
			String cs = getConnectString();
			return cs != null && cs.startsWith("postgresql://") ? "jdbc:"+cs : "jdbc:postgresql://"+cs;
		}

		@Override
		public String getUserName() {
			return database.getUserName();
		}
	}
	
	private static final class GenericJdbcDatabaseWrapper
		extends DatabaseWrapper
	{
		private final DatabaseToolsConnectionGenericJdbc database;

		private GenericJdbcDatabaseWrapper(DatabaseToolsConnection conn) {
			this.database = (DatabaseToolsConnectionGenericJdbc) conn;
		}

		@Override
		public String getDatabaseType() {
			return OCIDBToolsConnection.DatabaseType.UNKNOWN.name();
		}

		@Override
		public String getConnectString() {
			// Generic JDBC connections store a full URL rather than a connect string, so this is
			// always empty and getUrl returns the stored URL instead.
			return "";
		}

		@Override
		public String getUrl() {
			return database.getUrl();
		}

		@Override
		public String getUserName() {
			return database.getUserName();
		}
	}
	

	/**
	 * The connection's database type alone picks the adapter; the SDK connection object is fetched
	 * once here and handed to it.
	 */
	public static DatabaseDetails of(OCIDBToolsConnection connection) {
		DatabaseToolsConnection dbToolsConnection = connection.getDbtoolsConnection();
		DatabaseWrapper wrapper;
		switch(connection.getDatabaseType()) {
		case ORACLE:
			wrapper = new OracleDatabaseWrapper(dbToolsConnection);
			break;
		case MYSQL:
			wrapper = new MySqlDatabaseWrapper(dbToolsConnection);
			break;
		case POSTGRESS:
			wrapper = new PostgressDatabaseWrapper(dbToolsConnection);
			break;
		case UNKNOWN:
			wrapper = new GenericJdbcDatabaseWrapper(dbToolsConnection);
			break;
		// Any database type without a case above ends here as an OCIClientException.
		default:
			throw OCIClientException
				.of("Unknown connection type");
		}

		return new DatabaseDetails(connection ,wrapper);
	}
	
	
	private DatabaseDetails(OCIDBToolsConnection connection, DatabaseWrapper wrapper) {
		this.connection = connection;		
		this.delegate = wrapper;
	}

	/**
	 * Reads through the wrapped OCIDBToolsConnection on each call instead of keeping a copy, so id
	 * and display name follow that object.
	 */
	protected DatabaseToolsConnection getDatabaseToolsConnection() {
		return this.connection.getDbtoolsConnection();
	}
	
	
	public String getId() {
		return getDatabaseToolsConnection().getId();
	}
	
	public String getDisplayName() {
		return getDatabaseToolsConnection().getDisplayName();
	}
		
	public String getType() {
		return this.delegate.getDatabaseType();
	}
	public String getUserName() {
		return this.delegate.getUserName();
	}
	public boolean hasPassword() {
		return this.delegate.hasPassword();
	}
	
	public String getConnectString() {
		return this.delegate.getConnectString();
	}
		
	public String getURL() {
		return this.delegate.getUrl();
	}
}
