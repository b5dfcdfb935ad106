/*
 * Drops a pluggable database. It checks that the database exists, then runs CLOSE and DROP as one
 * block: the block closes it on all instances, ignores only the error the code tests for, and
 * drops it with the bound clause.
 */
package oracle.dbtools.dbapi.dba.pdb;

import jakarta.inject.Inject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.dbapi.dba.pdb.utils.PDBVerifierImpl;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Closes a pluggable database, when it is open, and drops it, with its data files or keeping
 * them.
 */
@Provides
public class DropPDBHandlerImpl {

	@Inject
	public DropPDBHandlerImpl(PDBVerifierImpl verifier) {
		this.verifier = verifier;
	}

	public void handle(Connection conn, String name, boolean includingDataFiles) throws SQLException {
		verifier.exists(conn, name);
		// CLOSE opens the declare and begin, and DROP ends the block, so neither runs alone and
		// they must be joined in this order.
		try (CallableStatement stmt = conn.prepareCall(CLOSE + DROP)) {
			stmt.setString(1, name);
			// Only these two fixed clauses are bound as the second parameter, which DROP appends
			// to the statement text.
			stmt.setString(2, includingDataFiles ? "including datafiles" : "keep datafiles");
			stmt.execute();
		}
	}

	/**
	 * The start of a block closing the pluggable database named by the first parameter, on every
	 * instance, unless it is closed already (ORA-65020).
	 */
	static final String CLOSE = "declare\n"
			+ "  name varchar2(128) := dbms_assert.simple_sql_name(?);\n"
			+ "begin\n"
			+ "  begin\n"
			+ "    execute immediate 'alter pluggable database ' || name || ' close immediate instances = all';\n"
			+ "  exception when others then\n"
			+ "    if sqlcode != -65020 then raise; end if;\n"
			+ "  end;\n";
	/**
	 * Uses the name variable declared in CLOSE.
	 */
	private static final String DROP = "  execute immediate 'drop pluggable database ' || name || ' ' || ?;\n"
			+ "end;";

	private final PDBVerifierImpl verifier;
}
