package oracle.dbtools.common.jdbc;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.TimingPoint;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Log;

/**
 * A common base implementation of a JDBCCallProvider. This implementation provides call, insert
 * and query methods; insert is based on the call method.
 *
 */
public abstract class BaseJDBCCallProvider implements JDBCCallProvider {

    /* (non-Javadoc)
     * @see oracle.dbtools.common.jdbc.JDBCCallProvider#call(oracle.dbtools.common.txn.Transaction, oracle.dbtools.common.stmt.Statement)
     */
    @Override
    public JDBCCall call(final Transaction transaction, final Statement stmt) throws SQLException {
        // The transaction is marked modified only after preparing succeeds; a failed prepare
        // leaves the flag untouched.
        PreparedStatement cStmt = prepareStatement(transaction, stmt);
        ((JDBCTransactionImpl)transaction).modified();
        configureStatement(transaction, cStmt);
        return new JDBCCallImpl(cStmt, stmt);
    }
    
    /**
    * {@inheritDoc}
    */
	@Deprecated
	@Override
	public JDBCCall insert(Transaction transaction, Statement stmt, String... generatedColumns) throws SQLException {
		// Generated columns are folded into a new statement, so the plain call path handles the
		// insert with no separate code.
		stmt = addGeneratedColumns(stmt, generatedColumns);
		return call(transaction, stmt);
	}
    
    /* (non-Javadoc)
     * @see oracle.dbtools.common.jdbc.JDBCCallProvider#query(oracle.dbtools.common.txn.Transaction, oracle.dbtools.common.stmt.Statement, boolean)
     */
    @Override
    public JDBCQuery query(final Transaction txn, final Statement stmt, boolean closeConnection) throws SQLException {
        PreparedStatement pStmt = prepareStatement(txn, stmt);
        configureStatement(txn, pStmt);
        return query(txn, pStmt, stmt, closeConnection);
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public JDBCTransaction transaction(final Principal principal) throws SQLException {
        // A null connection is reported as IllegalStateException, not SQLException, so no
        // transaction ever wraps a missing connection.
        Connection connection = this.connection(principal);
        if (connection == null) {
            throw new IllegalStateException();
        }
        // Timeout and row limit are read from configuration once here and fixed on the
        // transaction; later changes to the configuration do not reach this transaction.
        return new JDBCTransactionImpl(
                connection,
                this.statementTimeout(principal),
                this.maxRows(principal),
                JDBCMetricsPrincipal.principal(principal)
                );
    }
    
    /**
     * Stores the execution timers for this provider.
     *
     * @param timers the timers that are defined for this object.
     */
    protected void activated(final ExecutionTimers timers) {
        Objects.requireNonNull(timers);
        this.timers = timers;
    }
    
    /**
     * Whether queries should cache LOB values.
     * 
     * @return false
     */
    protected boolean cacheLobs() {
    	return false;
    }
  
    /**
     * Obtains a connection using the given principal. 
     *
     * @param principal the principal
     *
     * @return a connection
     *
     * @throws SQLException when a problem occurs
     */
    protected Connection connection(final Principal principal) throws SQLException {
        // Obtain a connection from the database.
        String proxyUser = null;
        // A plain JDBCPrincipal is used directly; a CompoundPrincipal may also carry a proxy user,
        // which is looked up only in that branch.
        JDBCPrincipal jdbcPrincipal = null;
        if( principal instanceof JDBCPrincipal ) {
     	   jdbcPrincipal = (JDBCPrincipal) principal;
        } else if (principal instanceof CompoundPrincipal) {
     	   CompoundPrincipal compound = (CompoundPrincipal) principal;
     	   jdbcPrincipal = (JDBCPrincipal)compound.principal( JDBCPrincipal.class );
     	   proxyUser = JDBCProxyPrincipal.jdbcProxyUser(compound);
        }
        // Any other principal, or a compound one without a JDBCPrincipal, falls back to the
        // default pool, so a connection is always sought from some pool.
        if( jdbcPrincipal == null ) {//always use pool
        	jdbcPrincipal = defaultPoolPrincipal();
        }
        TimingPoint timingPoint = new TimingPoint(
                TimingPoint.FINE_TIMING,
                "legacy db call: " + jdbcPrincipal.getName());
        
        // With a proxy user the timing point is named after that user rather than the pool
        // principal.
        if( null != proxyUser ) {
        	timingPoint = timingPoint.modify().name("legacy db call: " + proxyUser).build(); 
        }
		
		Connection conn = jdbcPrincipal.connection(proxyUser);
		if( conn == null ) {
			return null;
		}
		return conn;
		
    }
    
    static final Log LOG = Log.get(BaseJDBCCallProvider.class);
    private static final DataSourceIdentifier DEFAULT_POOL_ID = DataSourceIdentifier.builder("apex").build();
    
    /**
     * Translates an SQL statement before it is prepared. This implementation returns it unchanged.
     *
     * @param sql an SQL statement
     *
     * @return the statement to prepare.
     */
    protected String translate(final String sql) {
        return sql;
    }

    private Statement addGeneratedColumns(final Statement stmt, final String[] generatedColumns) {
      return (Statement) stmt.modify().generatedColumns(generatedColumns).build();
    }
    
    private void configureStatement(final Transaction txn, final PreparedStatement stmt)
            throws SQLException {
        // Zero is still applied, since setQueryTimeout treats 0 as no limit; only negative values
        // leave the driver default.
        int statementTimeout = statementTimeout(txn);
        if ( statementTimeout >= 0 ) {
            stmt.setQueryTimeout(statementTimeout);
        }
        int maxRows = maxRows(txn);
        // Zero or negative means no row limit, so setMaxRows is skipped.
        if (maxRows > 0) {
            stmt.setMaxRows(maxRows);
        }
    }
    

    /**
     * Resolves the principal the same way as connection(), then reads an int property, falling
     * back to defaultValue when there is no configuration.
     */
    private int confValue(Principal principal, String property, int defaultValue) {

		int value = defaultValue; // default, unless there is a configuration value
		JDBCPrincipal jdbcPrincipal = null;
		if (principal instanceof JDBCPrincipal) {
			jdbcPrincipal = (JDBCPrincipal) principal;
		} else if (principal instanceof CompoundPrincipal) {
			CompoundPrincipal compound = (CompoundPrincipal) principal;
			jdbcPrincipal = (JDBCPrincipal) compound.principal(JDBCPrincipal.class);
		}
		if (jdbcPrincipal == null) {// always use pool
			jdbcPrincipal = defaultPoolPrincipal();
		}
		if (jdbcPrincipal != null) {
			try {
				SecureConfiguration conf = jdbcPrincipal.conf();
				if (conf != null) {
					// A non-numeric configured value throws NumberFormatException, which the catch
					// below does not handle.
					value = Integer.parseInt(conf.get(property, Integer.toString(defaultValue)));
				}
			} catch (IllegalStateException e) {
				LOG.fine(e);
			}
		}
		return value;
	}
	private int maxRows(Principal principal) {
		// Default of 10000 rows when jdbc.maxRows is not configured.
		return confValue(principal, "jdbc.maxRows", 10000);
	}
    private int maxRows(final Transaction txn) {
        return ((JDBCTransactionImpl)txn).maxRows();
    }
                                  
    private PreparedStatement prepareStatement(final Transaction transaction, final Statement stmt)
            throws SQLException {
        // A null transaction is rejected before any SQL is encoded.
        if ( transaction == null ) {
            throw new IllegalArgumentException("A transaction scope must be provided");
        }
        
        // Encoding happens before translate, so subclasses rewrite the final SQL text.
        String sql = this.translate(Statement.encode(stmt));
        // The generated column names are copied into an array in iteration order; an empty
        // iterable gives a zero-length array.
        int size  = Iterables.size(stmt.generatedColumns());
        String[] generatedColumns = new String[size];
        int i = 0;
        for(String generatedColumn : stmt.generatedColumns()) {
        	generatedColumns[i] = generatedColumn;
        	i++;
        }
        PreparedStatement cStmt = ((JDBCTransactionImpl)transaction).prepareCall( sql, generatedColumns);

        return cStmt;
    }
    
    private JDBCQueryImpl query(
            final Transaction txn,
            final PreparedStatement pStmt,
            final Statement stmt,
            boolean closeConnection) {
        return new JDBCQueryImpl((JDBCTransactionImpl)txn, pStmt, stmt, this.cacheLobs(), closeConnection);
    }
    private int statementTimeout(Principal principal) {
        // Default of 900 seconds (15 minutes) when jdbc.statementTimeout is not configured.
        return confValue(principal, "jdbc.statementTimeout", 900);
    }
    private int statementTimeout(Transaction txn) {
        return ((JDBCTransactionImpl)txn).statementTimeout();
    }
    
    /**
     * use a DataSourceIdentifier as a key to a java.security.Principal type instance which is interrogated for its
     * SecureConfiguration. A JDBCPrincipal will provide the connection from its data source.
     * 
     * @return the default JDBCPrincipal for the "apex" data source
     */
    @Override
    public JDBCPrincipal defaultPoolPrincipal() {
        // Default pool id is the "apex" data source, built once as a static constant.
        return principal(DEFAULT_POOL_ID);
    }
    
    private ExecutionTimers timers;
}
