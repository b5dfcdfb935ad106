package oracle.dbtools.restsql.runner;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.NamedBinds;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.rest.script.model.bind.SQLBind;
import oracle.dbtools.restsql.response.SQLResponseWriter;
import oracle.dbtools.restsql.util.binds.DataValueBindConverter;

/**
 * Runs scripts over the connection of the request: the statements of each request in turn, each
 * as a query, a DML or DDL statement, or a PL/SQL block, as its first word says. Named binds take
 * the values of the request's binds; outbound binds are read back after the statement runs. Query
 * rows are written from the request's offset, up to its limit, or up to {@link #MAX_ROWS} unless
 * the request ignores that maximum. A failing statement is written as an error; a process that
 * stops on error then runs no further statement.
 */
public class SQLExecutor {

	public SQLExecutor(SQLDependencies sqlDeps) {
		this.sqlDeps = sqlDeps;
	}

	public void executeScript(Script script, SQLResponseWriter writer, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		Connection conn = sqlDeps.conn;
		int statementId = 0;
		writer.startResponse();
		for (SQLProcess process : script) {
			boolean failed = false;
			for (SQLRequest sqlRequest : process) {
				Map<String, Object> values = new DataValueBindConverter(sqlRequest.getBinds()).convertToMap();
				for (String sql : sqlRequest.getSQLs()) {
					statementId++;
					String type = statementType(sql);
					String text = executableText(sql, type);
					try {
						if ("query".equals(type)) {
							query(conn, statementId, sql, text, values, sqlRequest, writer);
						} else {
							statement(conn, statementId, type, sql, text, values, sqlRequest.getBinds(), writer);
						}
					} catch (SQLException e) {
						writer.error(statementId, type, sql, e);
						failed = true;
					}
					if (failed && process.stopOnError()) {
						break;
					}
				}
				if (failed && process.stopOnError()) {
					break;
				}
			}
		}
		writer.endResponse();
	}

	/**
	 * The kind of statement the text is, from its first word: query, dml, plsql or ddl.
	 */
	static String statementType(String sql) {
		String word = firstWord(sql);
		switch (word) {
		case "select":
		case "with":
			return "query";
		case "insert":
		case "update":
		case "delete":
		case "merge":
			return "dml";
		case "begin":
		case "declare":
		case "call":
			return "plsql";
		default:
			return "ddl";
		}
	}

	/**
	 * The text as JDBC runs it: without a terminating slash line and, except for PL/SQL, without a
	 * terminating semicolon.
	 */
	static String executableText(String sql, String type) {
		String text = sql.strip();
		if (text.endsWith("/")) {
			String withoutSlash = text.substring(0, text.length() - 1).stripTrailing();
			if (withoutSlash.endsWith("\n") || withoutSlash.endsWith(";") || !withoutSlash.contains("\n")) {
				text = withoutSlash;
			}
		}
		if (!"plsql".equals(type)) {
			while (text.endsWith(";")) {
				text = text.substring(0, text.length() - 1).stripTrailing();
			}
		}
		return text;
	}

	private void query(Connection conn, int statementId, String sql, String text, Map<String, Object> values,
			SQLRequest request, SQLResponseWriter writer) throws SQLException, IOException {
		Positional positional = positional(text);
		try (PreparedStatement ps = conn.prepareStatement(positional.text)) {
			bind(ps, positional, values);
			try (ResultSet rs = ps.executeQuery()) {
				long offset = request.getOffset() == null ? 0L : Math.max(0L, request.getOffset());
				long limit = request.getLimit() != null ? request.getLimit() : (request.getIgnoreMaxRows() ? -1L : MAX_ROWS);
				if (!request.getIgnoreMaxRows() && (limit <= 0 || limit > MAX_ROWS)) {
					limit = MAX_ROWS;
				}
				writer.query(statementId, sql, rs, offset, limit);
			}
		}
	}

	private void statement(Connection conn, int statementId, String type, String sql, String text,
			Map<String, Object> values, List<SQLBind> binds, SQLResponseWriter writer) throws SQLException, IOException {
		Positional positional = positional(text);
		Map<String, SQLBind> outbound = new LinkedHashMap<>();
		for (SQLBind bind : binds) {
			if (bind.getName() != null && bind.getAccess().outbound()) {
				outbound.put(bind.getName().toLowerCase(Locale.ROOT), bind);
			}
		}
		try (CallableStatement cs = conn.prepareCall(positional.text)) {
			bind(cs, positional, values);
			for (int i = 0; i < positional.names.size(); i++) {
				if (outbound.containsKey(positional.names.get(i).toLowerCase(Locale.ROOT))) {
					cs.registerOutParameter(i + 1, Types.VARCHAR);
				}
			}
			cs.execute();
			int result = Math.max(cs.getUpdateCount(), 0);
			Map<String, Object> outValues = new LinkedHashMap<>();
			for (int i = 0; i < positional.names.size(); i++) {
				String name = positional.names.get(i);
				SQLBind bind = outbound.get(name.toLowerCase(Locale.ROOT));
				if (bind != null && !outValues.containsKey(bind.getName())) {
					outValues.put(bind.getName(), cs.getObject(i + 1));
				}
			}
			writer.statement(statementId, type, sql, result, outValues);
		}
	}

	private static void bind(PreparedStatement ps, Positional positional, Map<String, Object> values)
			throws SQLException {
		for (int i = 0; i < positional.names.size(); i++) {
			Object value = value(values, positional.names.get(i));
			if (value == null) {
				ps.setNull(i + 1, Types.VARCHAR);
			} else {
				ps.setObject(i + 1, value);
			}
		}
	}

	private static String firstWord(String sql) {
		String text = sql.strip();
		// skip leading comments
		while (true) {
			if (text.startsWith("--")) {
				int eol = text.indexOf('\n');
				text = eol < 0 ? "" : text.substring(eol + 1).strip();
			} else if (text.startsWith("/*")) {
				int close = text.indexOf("*/");
				text = close < 0 ? "" : text.substring(close + 2).strip();
			} else {
				break;
			}
		}
		int end = 0;
		while (end < text.length() && Character.isLetter(text.charAt(end))) {
			end++;
		}
		return text.substring(0, end).toLowerCase(Locale.ROOT);
	}

	private static Positional positional(String text) {
		StringBuilder sql = new StringBuilder(text.length());
		List<String> names = new ArrayList<>();
		int from = 0;
		for (NamedBinds.Occurrence bind : new NamedBinds(text).occurrences()) {
			sql.append(text, from, bind.start()).append('?');
			names.add(bind.name());
			from = bind.end();
		}
		sql.append(text.substring(from));
		return new Positional(sql.toString(), names);
	}

	private static Object value(Map<String, Object> values, String name) {
		if (values.containsKey(name)) {
			return values.get(name);
		}
		for (Map.Entry<String, Object> value : values.entrySet()) {
			if (value.getKey().equalsIgnoreCase(name)) {
				return value.getValue();
			}
		}
		return null;
	}

	/**
	 * The most rows a query writes, unless the request ignores this maximum.
	 */
	public static final long MAX_ROWS = 10000L;

	private final SQLDependencies sqlDeps;

	/**
	 * A text with positional binds, and the names of its binds in order.
	 */
	private static final class Positional {

		Positional(String text, List<String> names) {
			this.text = text;
			this.names = names;
		}

		final List<String> names;
		final String text;
	}
}
