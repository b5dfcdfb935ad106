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
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtType;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.rest.script.model.bind.SQLBind;
import oracle.dbtools.restsql.response.SQLResponseWriter;
import oracle.dbtools.restsql.util.binds.DataValueBindConverter;

/**
 * Runs scripts over the connection of the request: the statements of each request in turn, split
 * by the script parser, each as a query, a DML or DDL statement, or a PL/SQL block, as the parser
 * classes it; comments are skipped. Named binds take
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
			requests: for (SQLRequest sqlRequest : process) {
				Map<String, Object> values = new DataValueBindConverter(sqlRequest.getBinds()).convertToMap();
				for (String sqls : sqlRequest.getSQLs()) {
					ScriptParser parser = new ScriptParser(sqls);
					for (ISQLCommand command = parser.next(); command != null; command = parser.next()) {
						if (isComment(command)) {
							continue;
						}
						statementId++;
						String sql = command.getSql();
						String type = statementType(command);
						String text = executableText(sql, type);
						try {
							if ("query".equals(type)) {
								query(conn, statementId, sql, text, values, sqlRequest, writer);
							} else {
								statement(conn, statementId, type, sql, text, values, sqlRequest, writer);
							}
						} catch (SQLException e) {
							writer.error(statementId, type, sql, e);
							failed = true;
						}
						if (failed && process.stopOnError()) {
							break requests;
						}
					}
				}
			}
		}
		writer.endResponse();
	}

	/**
	 * The kind of statement a command of the script is, as the script parser classed it: query,
	 * dml, plsql or ddl. A statement the parser does not know, such as VALUES, is run as ddl and
	 * written as a query when it gives rows.
	 */
	static String statementType(ISQLCommand command) {
		if (command.getStmtType() == StmtType.G_C_PLSQL) {
			return "plsql";
		}
		switch (command.getStmtSubType()) {
		case G_S_SELECT:
		case G_S_WITH:
			return "query";
		case G_S_INSERT:
		case G_S_UPDATE:
		case G_S_DELETE:
		case G_S_MERGE:
			return "dml";
		case G_S_CALL:
			return "plsql";
		default:
			return "ddl";
		}
	}

	private static boolean isComment(ISQLCommand command) {
		StmtType type = command.getStmtType();
		return type == StmtType.G_C_COMMENT || type == StmtType.G_C_MULTILINECOMMENT || type == StmtType.G_C_OLDCOMMENT;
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
				rows(statementId, sql, rs, request, writer);
			}
		}
	}

	private static void rows(int statementId, String sql, ResultSet rs, SQLRequest request, SQLResponseWriter writer)
			throws SQLException, IOException {
		long offset = request.getOffset() == null ? 0L : Math.max(0L, request.getOffset());
		long limit = request.getLimit() != null ? request.getLimit() : (request.getIgnoreMaxRows() ? -1L : MAX_ROWS);
		if (!request.getIgnoreMaxRows() && (limit <= 0 || limit > MAX_ROWS)) {
			limit = MAX_ROWS;
		}
		writer.query(statementId, sql, rs, offset, limit);
	}

	private void statement(Connection conn, int statementId, String type, String sql, String text,
			Map<String, Object> values, SQLRequest request, SQLResponseWriter writer) throws SQLException, IOException {
		Positional positional = positional(text);
		Map<String, SQLBind> outbound = new LinkedHashMap<>();
		for (SQLBind bind : request.getBinds()) {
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
			if (cs.execute()) {
				try (ResultSet rs = cs.getResultSet()) {
					rows(statementId, sql, rs, request, writer);
				}
				return;
			}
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
