/*
 * Answers GET for one pluggable database by handing the whole request to a resource module
 * delegate, which writes the response. The delegate is looked up once, in the constructor, from
 * ResourceModuleDelegates using PDB_XML, and kept for every later request. Subclasses such as
 * ModifyPDBServlet inherit this GET and add their own methods alongside it.
 */
package oracle.dbtools.dbapi.dba.pdb;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.dbapi.connections.CDBSQLDependencies;
import oracle.dbtools.dbapi.queryutils.CDBQueryBase;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegate;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegates;

/**
 * Provides:
 * - GET /database/pdbs/:pdb_name/
 * A pluggable database of the container database: its status, open mode and size.
 */
@Dispatches(@PathTemplate(name = "pdb", value = PDBServlet.URI, methods = "GET"))
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API)
@DisabledBy("database.api.management.services.disabled")
@EnabledBy("database.api.enabled")
@Provides(HttpServlet.class)
public class PDBServlet extends CDBQueryBase {

	private static final long serialVersionUID = 4306633014906612434L;
	public static final String URI = "/database/pdbs/:pdb_name/";

	@Inject
	public PDBServlet(CDBSQLDependencies sqlDeps, HttpRequests requests, PathTemplates pathTemplates,
			ResourceModuleDelegates resourceModules) {
		super(sqlDeps, requests, pathTemplates);
		// The lookup happens while the servlet is built, so a module that cannot be read fails
		// then rather than on the first request.
		this.delegate = delegate(resourceModules);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// The delegate returns false when it did not serve the request; that case becomes a
		// NotFoundException.
		if (!delegate.service(req, resp)) {
			throw new NotFoundException();
		}
	}

	/**
	 * The delegate serving the queries of the pluggable database module.
	 */
	private static ResourceModuleDelegate delegate(ResourceModuleDelegates resourceModules) {
		try {
			// The IOException is checked and cannot leave the constructor path as such, so it is
			// wrapped in InternalServerException.
			return resourceModules.using(PDB_XML);
		} catch (IOException e) {
			throw new InternalServerException(e);
		}
	}

	/**
	 * Transient, as it is built from injected services and is not meant to be serialized with the
	 * servlet.
	 */
	private final transient ResourceModuleDelegate delegate;
}
