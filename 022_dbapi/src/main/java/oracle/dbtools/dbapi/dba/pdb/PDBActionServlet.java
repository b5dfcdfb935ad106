/*
 * Carries out the create, plug, clone, unplug and drop actions on the pluggable database named in
 * the path. Each action has its own injected handler, and all of them run on the one connection
 * taken at construction. doPost validates the name, reads the JSON body and switches on its
 * upper-cased method. Create, plug and clone answer 201 with a Location header, and unplug answers
 * 204. doDelete passes the including_datafiles query parameter to the drop handler and answers
 * 204. An SQLException from any handler becomes a request error that carries its message.
 */
package oracle.dbtools.dbapi.dba.pdb;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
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
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.routes.PathTemplates;

/**
 * Provides:
 * - POST   /database/pdbs/:pdb_name/
 * - DELETE /database/pdbs/:pdb_name/
 * The actions on the pluggable database of the path. POST names its method: CREATE it from the
 * seed, PLUG it in, CLONE it into another, or UNPLUG it. DELETE drops it, with its data files when
 * including_datafiles is true.
 */
@Dispatches(@PathTemplate(name = "pdbAction", value = PDBServlet.URI, methods = { "POST", "DELETE" }))
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API)
@DisabledBy("database.api.management.services.disabled")
@EnabledBy("database.api.enabled")
@Provides(HttpServlet.class)
public class PDBActionServlet extends HttpServlet {

	private static final long serialVersionUID = 8730745307963128117L;

	@Inject
	public PDBActionServlet(CDBSQLDependencies sqlDeps, PathTemplates pathTemplates, JSONRequestParametersProvider parameters,
			PDBVerifierImpl verifier, CreatePDBHandlerImpl create, ClonePDBHandlerImpl clone, PlugPDBHandlerImpl plug,
			UnPlugPDBHandlerImpl unplug, DropPDBHandlerImpl drop) {
		// The connection is read once here and shared by every request this servlet serves.
		this.conn = sqlDeps.conn;
		this.pathTemplates = pathTemplates;
		this.parameters = parameters;
		this.verifier = verifier;
		this.create = create;
		this.clone = clone;
		this.plug = plug;
		this.unplug = unplug;
		this.drop = drop;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String name = pdbName(req);
		JsonNode body = parameters.parameters(req);
		// The method is required and upper-cased, so "clone" and "CLONE" choose the same case.
		String method = verifier.required(body, "method", DBAPIMessages.MethodRequired).toUpperCase(Locale.ROOT);
		// This is the absolute URL of the request, which ends in the name and a slash; CREATE and
		// PLUG return it unchanged as their Location.
		String location = UriRequest.uriRequest(req).getAbsoluteLocation();
		try {
			switch (method) {
			case "CREATE":
				create.handle(conn, name, body);
				break;
			case "PLUG":
				plug.handle(conn, name, body);
				break;
			case "CLONE":
				String cloned = clone.handle(conn, name, body);
				// The last name.length() + 1 characters are cut off and replaced by the new name
				// and a slash; e.g. ".../pdbs/PDB1/" loses 5 characters to ".../pdbs/", and a
				// clone PDB2 gives ".../pdbs/PDB2/".
				location = location.substring(0, location.length() - name.length() - 1) + cloned + "/";
				break;
			case "UNPLUG":
				unplug.handle(conn, name, body);
				resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
				// Returns before the 201 and Location below, so an unplug answers 204 with no
				// header.
				return;
			default:
				// This is thrown inside the try but is no SQLException, so it passes through the
				// catch unchanged.
				throw ParameterValidateHelper.error(DBAPIMessages.MethodInvalid, method);
			}
		} catch (SQLException e) {
			throw ParameterValidateHelper.error(DBAPIMessages.ERROR_PROCESSING_REQUEST, e.getMessage());
		}
		resp.setStatus(HttpServletResponse.SC_CREATED);
		resp.setHeader("Location", location);
	}

	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) {
		String name = pdbName(req);
		try {
			// Boolean.parseBoolean is true only for "true" in any case; an absent parameter or any
			// other text keeps the data files.
			drop.handle(conn, name, Boolean.parseBoolean(req.getParameter("including_datafiles")));
		} catch (SQLException e) {
			throw ParameterValidateHelper.error(DBAPIMessages.ERROR_PROCESSING_REQUEST, e.getMessage());
		}
		resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
	}

	// Reads pdb_name from the matched path template, then validates and upper-cases it.
	private String pdbName(HttpServletRequest req) {
		return verifier.pdbName(pathTemplates.matchedTemplate(req).parameters().get("pdb_name"), "pdb_name");
	}

	// All transient: they are injected and are not meant to be written with the servlet.
	private final transient Connection conn;
	private final transient PathTemplates pathTemplates;
	private final transient JSONRequestParametersProvider parameters;
	private final transient PDBVerifierImpl verifier;
	private final transient CreatePDBHandlerImpl create;
	private final transient ClonePDBHandlerImpl clone;
	private final transient PlugPDBHandlerImpl plug;
	private final transient UnPlugPDBHandlerImpl unplug;
	private final transient DropPDBHandlerImpl drop;
}
