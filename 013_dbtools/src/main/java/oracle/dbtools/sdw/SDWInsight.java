/*
 * Suggests completions for the word at the cursor of a worksheet statement. doPost cuts the text
 * at the cursor with offset, matches the trailing word with WORD and turns that word into an
 * escaped LIKE prefix. With no qualifier it queries the current schema's tables and views. With a
 * qualifier, table resolves it first and the named table's columns are queried.
 * ResultSetItems.answer runs either query and writes the answer.
 */
package oracle.dbtools.sdw;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.sdw.util.JSONRequestParametersProvider;
import oracle.dbtools.sdw.util.ResultSetItems;

/**
 * Completion insight for the worksheet: the names that may complete the word at the cursor of
 * {@code statementText}. After {@code name.} they are the columns of that table (or of the table
 * the name is an alias of), otherwise the tables and views of the current schema.
 */
@Dispatches(@PathTemplate(value = "/_sdw/_services/insight/", methods = "POST", accepts = "application/json",
		requiresPrivilege = SDWPrivilegesProvider.SQL_DEVELOPER_WEB))
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class SDWInsight extends HttpServlet {

	private static final String OBJECTS = "SELECT OBJECT_NAME AS NAME, OBJECT_TYPE AS TYPE FROM ALL_OBJECTS WHERE OWNER = "
			+ SDWSchemaRequest.CURRENT_SCHEMA + " AND OBJECT_TYPE IN ('TABLE', 'VIEW') AND OBJECT_NAME LIKE ? ESCAPE '\\' ORDER BY OBJECT_NAME";
	private static final String COLUMNS = "SELECT COLUMN_NAME AS NAME, DATA_TYPE AS TYPE FROM ALL_TAB_COLUMNS WHERE OWNER = "
			+ SDWSchemaRequest.CURRENT_SCHEMA + " AND TABLE_NAME = ? AND COLUMN_NAME LIKE ? ESCAPE '\\' ORDER BY COLUMN_ID";
	/**
	 * Group 1 is an optional identifier before a dot and group 2 the possibly empty word at the
	 * end. For SELECT e.na they are e and na; after a space, group 2 is empty.
	 */
	private static final Pattern WORD = Pattern.compile("(?:([A-Za-z][\\w$#]*)\\.)?([\\w$#]*)$");
	private static final long serialVersionUID = -5172069262590262640L;

	private final Connection conn;
	private final JSONStreams json;
	private final JSONRequestParametersProvider parameters;

	@Inject
	SDWInsight(Connection conn, JSONStreams json, JSONRequestParametersProvider parameters) {
		this.conn = conn;
		this.json = json;
		this.parameters = parameters;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		JSONObject body = parameters.parameters(req);
		String text = JSONRequestParametersProvider.required(body, "statementText");
		String before = text.substring(0, offset(text, body.get("cursorPosition")));
		Matcher word = WORD.matcher(before);
		// The result is not tested: the pattern can match the empty end of any text, so find
		// always succeeds.
		word.find();
		String qualifier = word.group(1);
		// Upper-cased to match dictionary names. The backslash is escaped first, then _ and %, so
		// LIKE takes them literally under the queries' ESCAPE '\'; the word my_t gives MY\_T%.
		String prefix = word.group(2).toUpperCase(Locale.ROOT).replace("\\", "\\\\").replace("_", "\\_").replace("%", "\\%") + "%";
		if (qualifier == null) {
			ResultSetItems.answer(resp, json, conn, OBJECTS, prefix);
		} else {
			ResultSetItems.answer(resp, json, conn, COLUMNS, table(text, qualifier).toUpperCase(Locale.ROOT), prefix);
		}
	}

	/**
	 * The offset in the text of the cursor's line and character (both from 0); without a cursor
	 * position, the end of the text.
	 */
	private static int offset(String text, Object cursor) {
		// A missing or non-object cursor means the end of the text.
		if (!(cursor instanceof JSONObject)) {
			return text.length();
		}
		JSONObject position = (JSONObject) cursor;
		int line = number(position.get("line"));
		int offset = 0;
		// Steps past one line break per requested line and gives -1 when the text has fewer lines.
		for (int i = 0; i < line && offset >= 0; i++) {
			offset = text.indexOf('\n', offset);
			offset = offset < 0 ? -1 : offset + 1;
		}
		return offset < 0 ? text.length() : Math.min(text.length(), offset + number(position.get("character")));
	}

	private static int number(Object value) {
		// Non-numbers count as 0, negatives rise to 0, and fractions are truncated by intValue.
		return value instanceof Number ? Math.max(0, ((Number) value).intValue()) : 0;
	}

	/**
	 * The table a qualifier names: the table it follows as an alias in the text, or else itself.
	 */
	private static String table(String text, String qualifier) {
		// Case-insensitive search for FROM, JOIN or a comma, then an identifier, an optional AS
		// and the qualifier as a whole word; in SELECT e. FROM emp e it yields emp. Pattern.quote
		// makes a $ or # in the qualifier literal.
		Matcher alias = Pattern.compile("(?i)(?:\\bFROM|\\bJOIN|,)\\s*([A-Za-z][\\w$#]*)(?:\\s+AS)?\\s+" + Pattern.quote(qualifier) + "\\b")
				.matcher(text);
		// With no such match the qualifier is taken as the table name itself.
		return alias.find() ? alias.group(1) : qualifier;
	}
}
