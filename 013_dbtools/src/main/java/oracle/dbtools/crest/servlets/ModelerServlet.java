/*
 * Base of the GET services built on the data-model library. doGet sets a JSON content type and
 * calls the subclass's answer with the matched path parameters, which may change that type. It
 * turns SQL failures into response exceptions and a null, empty or {} answer into a 404, then
 * writes the text. The static helpers import a schema's tables into a fresh design model and
 * render it as DDL, a report or diagram JSON for subclasses to return.
 */
package oracle.dbtools.crest.servlets;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jakarta.json.Json;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.crest.exports.ddl.DDLFileMaker;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.oracle.DBMExtractionHandlerOracle;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.jdv.JDVUtil;
import oracle.dbtools.jdv.dbimport.Transform;
import oracle.dbtools.plugin.api.routes.PathTemplates;

/**
 * A data modeler service that answers a GET through the data-model library: about a duality view
 * of the database, or about the design of a schema's tables (its DDL, its report, its diagrams).
 * No answer (null, empty or an empty object) is a 404.
 */
abstract class ModelerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-visible so that subclasses can pass the injected connection to the import and
	 * handler calls; nothing here closes it.
	 */
	final Connection conn;
	private final PathTemplates pathTemplates;

	ModelerServlet(Connection conn, PathTemplates pathTemplates) {
		this.conn = conn;
		this.pathTemplates = pathTemplates;
	}

	/**
	 * The answer about what the path's parameters name; JSON unless it sets another content type.
	 */
	abstract String answer(Map<String, String> path, HttpServletRequest req, HttpServletResponse resp) throws SQLException, IOException;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Set first so that answer can override it, as the DDL services do with the SQL type.
		resp.setContentType(ContentTypes.JSON.toString());
		String answer;
		try {
			answer = answer(pathTemplates.matchedTemplate(req).parameters(true), req, resp);
		} catch (SQLException e) {
			throw JDBCServletResponseExceptions.handle(e);
		}
		// Only the exact text {} counts as an empty object; {} with whitespace around it, or an
		// empty array, is sent as it is.
		if (answer == null || answer.isEmpty() || answer.equals("{}")) {
			throw new NotFoundException();
		}
		resp.getWriter().append(answer);
		resp.flushBuffer();
	}

	/**
	 * The relational model of a new design holding the schema's tables, imported as the driver's
	 * metadata describes them. It is made anew for each request, so its main diagram takes the
	 * schema as its name and ID, which stay the same from one request to the next.
	 */
	static RelationalDesign model(Connection conn, String schema) throws SQLException {
		List<DBObject> objects = new ArrayList<>();
		// A null catalog and a null name pattern match any catalog and any table, while the schema
		// segment is matched as given. Only TABLE entries are read, so views are not imported.
		try (ResultSet rs = conn.getMetaData().getTables(null, schema, null, new String[] { "TABLE" })) {
			while (rs.next()) {
				objects.add(new DBObject(true, rs.getString("TABLE_NAME"), "TABLE", schema));
			}
		}
		Design design = JDVUtil.getDesign();
		RelationalDesign model = design.getRelationalDesign();
		model.getMainView().setName(schema);
		model.getMainView().setDPVId(schema);
		DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(design);
		// init runs on the connection before generateDesign reads the collected objects. The
		// handler was built on this design, which is why the tables appear in the model returned
		// below.
		handler.init(conn);
		handler.generateDesign(conn, objects, new ImportLogger());
		return model;
	}

	/** The model's diagram of the ID, or null. */
	static DesignPartView diagram(RelationalDesign model, String id) {
		// Each diagram's ID is the receiver of equals, so every diagram of the model needs an ID
		// set; model sets it for the main view.
		for (DesignPartView dpv : model.getAllDiagrams()) {
			if (dpv.getDPVId().equals(id)) {
				return dpv;
			}
		}
		return null;
	}

	/** A diagram: its ID, its name and the tables it shows, all those of the model. */
	static String diagram(RelationalDesign model, DesignPartView dpv) {
		// Json.createValue writes the ID and name as quoted, escaped JSON strings, while the
		// tables array from Transform is spliced in as it is. Example: schema HR gives
		// {"id":"HR","name":"HR","tables":[...]}.
		return "{\"id\":" + Json.createValue(dpv.getDPVId()) + ",\"name\":" + Json.createValue(dpv.getName()) + ",\"tables\":"
				+ Transform.getUsedTablesAsJSONArray(tables(model)) + "}";
	}

	/**
	 * The DDL of the model's tables ({@code ddl}) or their report ({@code report}); null for
	 * another operation.
	 */
	static String operation(RelationalDesign model, String operation, HttpServletResponse resp) {
		if ("ddl".equals(operation)) {
			// The maker is built on the whole design and is given the storage design as well.
			// generateDDLContent runs before getDDLContent reads the result.
			DDLFileMaker maker = new DDLFileMaker(model.getDesign());
			maker.setStorageDesign(model.getStorageDesign());
			maker.generateDDLContent();
			// Only the ddl branch switches to SQL; the report branch keeps the JSON type that
			// doGet set.
			resp.setContentType(ContentTypes.SQL.toString());
			return maker.getDDLContent();
		}
		if ("report".equals(operation)) {
			StringWriter out = new StringWriter();
			// The tables are written under the name tables into the StringWriter, whose text
			// becomes the answer.
			Transform.transformFromListOfObjects(tables(model), "tables", out, false);
			return out.toString();
		}
		return null;
	}

	private static List<Table> tables(RelationalDesign model) {
		List<Table> tables = new ArrayList<>();
		// The table set is copied through toArray with a cast for each element, so every member of
		// the set must be a Table.
		for (Object table : model.getTableSet().toArray()) {
			tables.add((Table) table);
		}
		return tables;
	}
}
