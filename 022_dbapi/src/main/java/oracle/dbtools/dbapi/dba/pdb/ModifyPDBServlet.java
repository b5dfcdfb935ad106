/*
 * Changes the open mode of one pluggable database on every instance, after checking the requested
 * state and option against fixed lists; GET is left to the doGet it inherits from PDBServlet.
 * doPost validates the path name through PDBVerifierImpl and reads state and modify_option from
 * the JSON body. It picks the option list that fits the state, and confirms on the inherited
 * connection that the database exists. It then runs one PL/SQL block that builds and executes the
 * ALTER statement. A failing statement becomes a request error, and success answers 204 with no
 * body.
 */
package oracle.dbtools.dbapi.dba.pdb;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.connections.CDBSQLDependencies;
import oracle.dbtools.dbapi.dba.pdb.utils.PDBVerifierImpl;
import oracle.dbtools.dbapi.util.JSONRequestParametersProvider;
import oracle.dbtools.dbapi.util.ParameterValidateHelper;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegates;

/**
 * Provides:
 * - GET  /database/pdbs/:pdb_name/status
 * - POST /database/pdbs/:pdb_name/status
 * The open mode of a pluggable database on each instance, from the module PDBServlet serves, and
 * its change: a body of state, OPEN or CLOSE, and modify_option, how it opens (NORMAL, READ ONLY,
 * READ WRITE, RESTRICTED, UPGRADE, FORCE) or closes (NORMAL, IMMEDIATE, ABORT).
 */
@Dispatches(@PathTemplate(name = "pdbStatus", value = ModifyPDBServlet.URI, methods = { "GET", "POST" }))
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API)
@DisabledBy("database.api.management.services.disabled")
@EnabledBy("database.api.enabled")
@Provides(HttpServlet.class)
public class ModifyPDBServlet extends PDBServlet {

	private static final long serialVersionUID = -5806338911932337398L;
	public static final String URI = "/database/pdbs/:pdb_name/status";

	@Inject
	public ModifyPDBServlet(CDBSQLDependencies sqlDeps, HttpRequests requests, PathTemplates pathTemplates,
			ResourceModuleDelegates resourceModules, JSONRequestParametersProvider parameters, PDBVerifierImpl verifier) {
		super(sqlDeps, requests, pathTemplates, resourceModules);
		this.parameters = parameters;
		this.verifier = verifier;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// pdbName upper-cases the name, so the existence check and the ALTER both use the
		// upper-case form.
		String name = verifier.pdbName(String.valueOf(getBinds(req).get("pdb_name")), "pdb_name");
		JsonNode body = parameters.parameters(req);
		// Upper-casing with Locale.ROOT lets "open" or "read only" match the lists whatever the
		// server's default locale is, e.g. "read only" becomes "READ ONLY".
		String state = verifier.required(body, "state", DBAPIMessages.StateRequired).toUpperCase(Locale.ROOT);
		String option = verifier.required(body, "modify_option", DBAPIMessages.OptionRequired).toUpperCase(Locale.ROOT);
		// A state other than OPEN or CLOSE yields no list, so an unknown state and an option that
		// does not fit its state fail with the same ModeInvalid error; e.g. CLOSE with READ ONLY
		// fails, because CLOSE_OPTIONS lacks it.
		List<String> options = "OPEN".equals(state) ? OPEN_OPTIONS : "CLOSE".equals(state) ? CLOSE_OPTIONS : null;
		if (options == null || !options.contains(option)) {
			throw ParameterValidateHelper.error(DBAPIMessages.ModeInvalid, state, option);
		}
		try {
			// Checked before the ALTER, so a missing database answers with NotFoundException
			// rather than a database error.
			verifier.exists(conn, name);
			try (CallableStatement stmt = conn.prepareCall(ALTER)) {
				stmt.setString(1, name);
				// The clause is the lower-cased state, plus the lower-cased option unless it is
				// NORMAL: OPEN with READ WRITE gives "open read write", and CLOSE with NORMAL
				// gives just "close".
				stmt.setString(2, state.toLowerCase(Locale.ROOT) + ("NORMAL".equals(option) ? "" : " " + option.toLowerCase(Locale.ROOT)));
				stmt.execute();
			}
		} catch (SQLException e) {
			// Only the database message travels on; the SQLException itself is not rethrown.
			throw ParameterValidateHelper.error(DBAPIMessages.ERROR_PROCESSING_REQUEST, e.getMessage());
		}
		resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
	}

	// The option is joined into the statement unquoted, so only the exact texts in these two lists
	// ever reach it.
	private static final List<String> OPEN_OPTIONS = Arrays.asList("NORMAL", "READ ONLY", "READ WRITE", "RESTRICTED", "UPGRADE", "FORCE");
	private static final List<String> CLOSE_OPTIONS = Arrays.asList("NORMAL", "IMMEDIATE", "ABORT");
	// The name passes dbms_assert.simple_sql_name inside the block, and the clause is appended as
	// bound; for PDB1 and "open read write" the statement is "alter pluggable database PDB1 open
	// read write instances = all".
	private static final String ALTER = "begin\n"
			+ "  execute immediate 'alter pluggable database ' || dbms_assert.simple_sql_name(?) || ' ' || ? || ' instances = all';\n"
			+ "end;";

	// Transient because the servlet is Serializable while these injected helpers are not meant to
	// be written with it.
	private final transient JSONRequestParametersProvider parameters;
	private final transient PDBVerifierImpl verifier;
}
