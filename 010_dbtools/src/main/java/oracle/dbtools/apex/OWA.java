/*
 * Drives one gateway request through the database in three steps that run in order on the
 * context's connection: init binds the CGI variables built from the servlet request, execute
 * builds and runs an anonymous block calling the named procedure, and getPage fetches the buffered
 * output as an OWAResults. Execute records in errCode why a call could not be made and feeds the
 * OWAProcedures cache; getPage sets fileDownload and the response trailer. Every database round
 * trip adds its elapsed time to the request, even when it fails.
 */
package oracle.dbtools.apex;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementsProvider;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatementsProvider;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Runs a PL/SQL gateway request in the database through the OWA packages: the CGI environment is
 * set up from the request, the procedure it names is called with its parameters, and the page the
 * procedure wrote with HTP is read back.
 */
public class OWA {

	/**
	 * The name and value arrays of the CGI environment.
	 */
	public static final class Headers {
		/**
		 * Parallel lists: index i of names and of values always describe the same variable.
		 */
		private final List<String> names = new ArrayList<>();
		private final List<String> values = new ArrayList<>();

		/**
		 * Sets a variable, replacing any earlier value; a null value is passed as empty.
		 */
		public void setHeader(String name, String value) {
			// Finds the first entry of that name and replaces only its value, so its position
			// stays; after addHeader("A", "1") and setHeader("A", "2") the arrays are [A] and [2].
			int at = names.indexOf(name);
			String text = value == null ? "" : value;
			if (at == -1) {
				names.add(name);
				values.add(text);
			} else {
				values.set(at, text);
			}
		}

		/**
		 * Adds a value of a variable, after any earlier ones.
		 */
		public void addHeader(String name, String value) {
			// Never looks for an existing entry, so one name may appear several times.
			names.add(name);
			values.add(value == null ? "" : value);
		}

		public int getSize() {
			return names.size();
		}

		public String[] getNames() {
			return names.toArray(new String[0]);
		}

		public String[] getValues() {
			return values.toArray(new String[0]);
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < names.size(); ++i) {
				b.append(names.get(i)).append('=').append(values.get(i)).append('\n');
			}
			return b.toString();
		}
	}

	/**
	 * The trailer of the response names the APEX application and page the request showed, for the
	 * access log.
	 */
	public static void setTrailerFields(HttpServletResponse response, String appID, String pageID) {
		if (appID == null && pageID == null) {
			return;
		}
		// APEX_APP_ID comes before APEX_PAGE_ID, and an id that is null is left out rather than
		// sent empty.
		Map<String, String> trailer = new LinkedHashMap<>();
		if (appID != null) {
			trailer.put("APEX_APP_ID", appID);
		}
		if (pageID != null) {
			trailer.put("APEX_PAGE_ID", pageID);
		}
		Map<String, String> fields = Collections.unmodifiableMap(trailer);
		try {
			response.setTrailerFields(() -> fields);
		} catch (IllegalStateException e) {
			// the response no longer takes trailer fields
		}
	}

	/**
	 * Codes taken from the error message by PLS_ERROR, which captures the three digits after
	 * PLS-00, so PLS-00201 gives 201.
	 */
	private static final int UNDECLARED_PROCEDURE = 201;
	private static final int INCORRECT_ARGUMENTS = 306;
	private static final Pattern PLS_ERROR = Pattern.compile("PLS-00(\\d{3})");
	/**
	 * A letter followed by letters, digits, _, $ or #; only names of this form are written into
	 * the call text by execute.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*");

	private final Log log;
	private final ModApexContext ctx;
	private final JDBCStatements jdbc = new JDBCStatementsProvider();
	private int errCode;
	private boolean fileDownload;

	public OWA(Log log, ModApexContext ctx) {
		this.log = log;
		this.ctx = ctx;
	}

	/**
	 * Sets up the CGI environment of the request and the HTP buffer.
	 */
	public void init(HttpServletRequest req) throws IOException {
		OWA.Headers headers = new OWAHeaders(ctx.getDatabaseUser(), Immutables.multiMaps().<String, String>empty()).getHeaders(req);
		Map<String, Object> parameters = new LinkedHashMap<>();
		// The count and both arrays come from the same Headers, so they always agree when bound by
		// name into the INIT statement.
		parameters.put("num_headers", headers.getSize());
		parameters.put("header_names", headers.getNames());
		parameters.put("header_values", headers.getValues());
		// Timing starts before the call and is added in finally, so failed calls count too; a
		// SQLException goes to the context's error handling instead of being thrown.
		long start = System.currentTimeMillis();
		try (BindableCall call = jdbc.call(connection(), OWAStatement.INIT.stmt())) {
			call.bind(parameters);
			call.execute();
		} catch (SQLException e) {
			ctx.handleError(e);
		} finally {
			ctx.getRequest().addDBTime(System.currentTimeMillis() - start);
		}
	}

	/**
	 * Calls the procedure the request names with the request's parameters.
	 *
	 * @return true if the procedure ran; false when it is not declared or does not take the
	 *         parameters, see {@link #getErrCode()}
	 */
	public boolean execute(HttpServletRequest req) throws IOException {
		String procedure = ctx.getProcedureName();
		OWAProcedures procedures = ctx.getOWAProcedures();
		String user = ctx.getDatabaseUser();
		// A procedure already known to be undeclared for this user gives 201 without a database
		// call.
		if (procedures != null && procedures.isUndeclared(user, procedure)) {
			errCode = UNDECLARED_PROCEDURE;
			return false;
		}
		Statement.Builder stmt = StatementsProvider.getInstance().call();
		Map<String, Object> parameters = new LinkedHashMap<>();
		// The procedure name is written as given, followed by named arguments; parameters a and b
		// give begin p(a => :p0, b => :p1); end;.
		StringBuilder sql = new StringBuilder("begin ").append(procedure).append('(');
		// Every request parameter goes into two aligned arrays bound as name_array and
		// value_array, whatever its name.
		if (ctx.hasFlexibleParameters()) {
			List<String> names = new ArrayList<>();
			List<String> values = new ArrayList<>();
			for (Map.Entry<String, String> parameter : ctx.getParameterEntries()) {
				names.add(parameter.getKey());
				values.add(parameter.getValue());
			}
			sql.append("name_array => :name_array, value_array => :value_array");
			stmt.parameter("name_array", String[].class, ParameterAccess.IN);
			stmt.parameter("value_array", String[].class, ParameterAccess.IN);
			parameters.put("name_array", names.toArray(new String[0]));
			parameters.put("value_array", values.toArray(new String[0]));
		} else {
			int i = 0;
			for (String name : ctx.getParameterNames()) {
				// A skipped name uses no bind number, since i only grows after this check.
				if (!NAME.matcher(name).matches()) {
					continue;
				}
				String[] values = ctx.getParameterValues(name);
				String bind = "p" + i++;
				if (i > 1) {
					sql.append(", ");
				}
				sql.append(name).append(" => :").append(bind);
				// One value is bound as a string; any other count of values is bound as a string
				// array.
				if (values.length == 1) {
					stmt.parameter(bind, String.class, ParameterAccess.IN);
					parameters.put(bind, values[0]);
				} else {
					stmt.parameter(bind, String[].class, ParameterAccess.IN);
					parameters.put(bind, values);
				}
			}
		}
		sql.append("); end;");
		stmt.append(sql);
		long start = System.currentTimeMillis();
		try (BindableCall call = jdbc.call(connection(), stmt.build())) {
			call.bind(parameters);
			call.execute();
			errCode = 0;
			return true;
		} catch (SQLException e) {
			// String.valueOf turns a missing message into null, and find takes the first PLS-00
			// code anywhere in it.
			java.util.regex.Matcher pls = PLS_ERROR.matcher(String.valueOf(e.getMessage()));
			if (pls.find()) {
				int code = Integer.parseInt(pls.group(1));
				if (code == UNDECLARED_PROCEDURE || code == INCORRECT_ARGUMENTS) {
					log.fine("Procedure: " + procedure + " could not be called: " + e.getMessage());
					errCode = code;
					// Only 201 is remembered; a 306 is not cached, so the next request with other
					// parameters still reaches the database.
					if (code == UNDECLARED_PROCEDURE && procedures != null) {
						procedures.undeclared(user, procedure);
					}
					return false;
				}
			}
			ctx.handleError(e);
			return false;
		} finally {
			ctx.getRequest().addDBTime(System.currentTimeMillis() - start);
		}
	}

	/**
	 * Reads the page the procedure wrote.
	 *
	 * @param withApexFields whether to ask for the APEX application and page shown, for the
	 *                       trailer of the response
	 */
	public OWAResults getPage(boolean withApexFields) throws SQLException, IOException {
		OWAStatement statement = withApexFields ? OWAStatement.GET_PAGE : OWAStatement.GET_PAGE_WITHOUT_APEX_ID;
		long start = System.currentTimeMillis();
		try (BindableCall call = jdbc.call(connection(), statement.stmt())) {
			call.bind(Collections.emptyMap());
			Map<String, Object> results = call.execute();
			// Only the exact text TRUE marks a download; null or any other value leaves
			// fileDownload false.
			fileDownload = "TRUE".equals(results.get("is_file"));
			setTrailerFields(ctx.getHttpServletResponse(), (String) results.get("apex_appid"), (String) results.get("apex_pageid"));
			Object lob = results.get("lob");
			String text = (String) results.get("text");
			// A Reader result wins over the text and is wrapped with length -1, so getLength gives
			// -1 for such pages; otherwise the text is used, a null text giving an empty page.
			if (lob instanceof Reader) {
				return OWAResults.of((Reader) lob, -1L);
			}
			return OWAResults.of(text);
		} finally {
			ctx.getRequest().addDBTime(System.currentTimeMillis() - start);
		}
	}

	/**
	 * Why the procedure could not be called: 201 when it is not declared, 306 when it does not take
	 * the parameters given, 0 otherwise.
	 */
	public int getErrCode() {
		return errCode;
	}

	/**
	 * True if the procedure asked for a document to be downloaded instead of a page.
	 */
	public boolean isFileDownload() {
		return fileDownload;
	}

	private Connection connection() throws SQLException {
		return ctx.getConnection();
	}
}
