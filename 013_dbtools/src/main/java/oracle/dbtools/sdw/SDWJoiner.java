/*
 * Builds a SQL SELECT that joins a posted set of tables along the foreign keys between them, and
 * returns it as formatted SQL text. doPost reads the tables, given by owner and name in the POST
 * body, then runs two data dictionary queries over the injected connection. The first query reads
 * referential constraints and produces a WHERE of column equalities; the second reads
 * ALL_TAB_COLUMNS and produces the select list and FROM list. Both queries come from string
 * templates whose placeholder is replaced with restrictions on bound names, each bound value
 * passed through DBMS_ASSERT, while identifiers written into the generated join are quoted by
 * normalizeIdentifier where needed. The pieces are joined as select list, FROM list, then WHERE,
 * passed through Format and written as the response.
 */
package oracle.dbtools.sdw;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.app.Format;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.json.objects.JSONObjectsProvider;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Registers the servlet for JSON POSTs to the joiner path, gated by the ResourceModules privilege
 * and the feature.sdw setting.
 */
@Dispatches(value = {
	    @PathTemplate(
	        value = "/_sdw/_services/joiner/",
	        requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ResourceModules",
	        accepts = "application/json")
	})
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class SDWJoiner extends HttpServlet{
	private static final long serialVersionUID = 3243486166145215441L;

	// Injected connection shared by both dictionary queries; nothing in this class opens or closes
	// it.
	private final Connection conn;
    private final JDBCStatements jdbc;
    private final Statements stmts;
    private final Log LOG;

	@Inject
	SDWJoiner(Connection conn, JDBCStatements jdbc, Statements stmts, Log log) {
		this.conn = conn;
		this.jdbc = jdbc;
		this.stmts = stmts;
		this.LOG = log;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	    String joinStatement = "";
	    try {
	       List<DBObject> dbObjects = this.parseRequestObjects(req);
	       // The foreign key WHERE is computed first but appended last; the FROM list ends with a
	       // space, so the result reads like "SELECT ... FROM  HR.EMP , HR.DEPT WHERE
	       // HR.EMP.DEPT_ID = HR.DEPT.DEPT_ID".
	       String whereClause = this.executeFKQuery(dbObjects);
	       joinStatement = this.executeColumnsQuery(dbObjects);
           joinStatement += whereClause;
	       String formattedStatment = this.formatData(joinStatement);
	       this.writeOutput(formattedStatment, resp);
	   } catch(SQLException e) {
	       // Database errors from either query, including DBMS_ASSERT raising an error on a
	       // rejected name, reach the client as a bad request.
	       throw new BadRequestException(e);
	   }
	}

	/** This identifier matcher should match what identifiers must look like to work natively in SQL.
	 * It is used to determine if double quotes need to be added in order to produce valid SQL identifiers.
	 */
	private static final String SQL_IDENTIFIER_PATTERN = "^\\p{Upper}([[\\p{Upper}\\p{Digit}]#$_])*$";

	/**
	 * Given a string value (such as an identifier) this returns its SQL representation.
	 *
	 * <ul>
	 * 	<li> If the value is null, return null
	 *  <li> If the identifier is not valid according to naming conventions, surround the identifier
	 *     with double quotes.
	 *	<li> If the value is a reserved keyword, surround the identifier with double quotes.
	 *  <li> Otherwise the value is returned unchanged.
	 * </ul>
	 *
	 * @param identifier The identifier in potential need of SQL conversion
	 * @return the converted identifier
	 */
	private String normalizeIdentifier(String identifier) {
		// A null identifier passes through as null, so callers appending it would write the text
		// "null".
		if(identifier == null)
			return null;
		// Reserved words are compared upper-cased, so a lower-case "table" is also quoted. An
		// identifier that fails the pattern, such as one with a space or any lower-case letter,
		// is quoted as is.
		boolean needsDoubleQuotes = !identifier.matches(SQL_IDENTIFIER_PATTERN) || RESERVED_WORDS_LIST.contains(identifier.toUpperCase());
		if(needsDoubleQuotes)
			return "\"" + identifier + "\"";
		return identifier;
	}

	// Groups the returned columns per table in a map keyed by DBObject, then emits them by walking
	// the requested list, so the select list follows the order the client posted rather than the
	// query's ORDER BY.
	private String executeColumnsQuery(List<DBObject> dbObjects) throws SQLException {
	    Statement stmt = null;
	    Pair<String, Map<String, String>> pairClause = this.generateColumnsWhereClause(dbObjects);
	    String whereClause = pairClause.first();
        Map<String, String> binds = pairClause.second();
	    // String.replace is literal, so the "$" in the placeholder needs no regex escaping.
	    String columnsQuery = COLUMNS_CLAUSE.replace(REPLACEMENT_PATTERN, whereClause);
		Statement.Builder builder = this.stmts.query().append(columnsQuery);
		stmt = (Statement) builder.build();
		StringBuilder joinSelect = new StringBuilder("");
        Map<String, Integer> columnUsage = new HashMap<>();
        Map<DBObject, List<String>> columns = new HashMap<>();

		// Try-with-resources closes the result set and the bindable query even when a row read
		// fails.
		try (BindableQuery query = jdbc.query(conn, stmt)) {
			query.bind(binds);
			try (ResultSet rs = query.executeQuery()) {
				// A null result set returns an empty string, skipping the FROM list as well.
				if (rs == null) {
					return "";
				}
				joinSelect.append("SELECT");
				while (rs.next()) {
		            String tableName = rs.getString("TABLE_NAME");
		            String tableOwner = rs.getString("OWNER");
		            String column = rs.getString("COLUMN_NAME");

		            // A fresh key per row finds the existing list only because DBObject compares
		            // owner and name by value.
		            DBObject tempObject = new DBObject(tableOwner, tableName);
		            List<String> objectColumns = columns.get(tempObject);
		            if(objectColumns == null) {
		                objectColumns = new ArrayList<>();
		                columns.put(tempObject, objectColumns);
		            }
		            objectColumns.add(column);
				}
				boolean isFirst = true;
		        // Tables with no returned columns are logged and left out of the select list, yet
		        // the FROM section below still lists every requested table.
		        for(DBObject currentObject : dbObjects) {
		            List<String> currentColumns = columns.get(currentObject);
		            if(currentColumns == null) {
		                LOG.fine("SDWJoiner: No columns found for table " + currentObject.owner + "." + currentObject.name);
		                continue;
		            }
		            for(String column : currentColumns) {
		                String currentAs = "";
		                // The first table to use a column name gets no alias; later ones get a
		                // counter suffix, e.g. three tables with ID yield ID, ID as ID_1, ID as
		                // ID_2.
		                Integer timesColumnUsed = columnUsage.get(column);
		                if(timesColumnUsed != null) {
		                    currentAs = " as " + normalizeIdentifier(column + "_" + columnUsage.get(column));
		                    columnUsage.put(column, timesColumnUsed + 1);
		                }
		                else {
		                    columnUsage.put(column, 1);
		                }

		                // The first column gets a leading space after SELECT, every later one a
		                // comma separator.
		                if(isFirst) {
		                    isFirst = false;
		                    joinSelect.append(" ");
		                }
		                else {
		                    joinSelect.append(", ");
		                }
		                joinSelect.append(normalizeIdentifier(currentObject.owner));
		                joinSelect.append(".");
		                joinSelect.append(normalizeIdentifier(currentObject.name));
		                joinSelect.append(".");
		                joinSelect.append(normalizeIdentifier(column));
		                joinSelect.append(currentAs);
		            }
		        }
		        joinSelect.append(" ");
			}
		} catch (SQLException e) {
			// Rewrapped so the caller still sees a SQLException, which doPost turns into a bad
			// request.
			throw new SQLException(e);
		}
//--------------------------------------------------------------------------------
		// FROM section
//--------------------------------------------------------------------------------
		boolean isFirstObject = true;
        // Each table is followed by a space so the appended WHERE text, which starts with "WHERE",
        // stays separated.
        joinSelect.append("FROM ");
        for(DBObject currentObject : dbObjects) {
            if(isFirstObject) {
                joinSelect.append(" ");
                isFirstObject = false;
            }
            else {
                joinSelect.append(", ");
            }
            joinSelect.append(normalizeIdentifier(currentObject.owner));
            joinSelect.append(".");
            joinSelect.append(normalizeIdentifier(currentObject.name));
            joinSelect.append(" ");
        }
//--------------------------------------------------------------------------------
		return joinSelect.toString();
	}

	// Returns the WHERE text for ALL_TAB_COLUMNS together with a bind map from bind name to value.
	// For HR.EMP and HR.DEPT it yields " WHERE (ALL_TAB_COLUMNS.table_name = ...(:autobind_1) AND
	// ...owner = ...(:autobind_2) ) OR (... :autobind_3 ... :autobind_2 ) ". With a null or empty
	// list it returns a single space and no WHERE.
	private Pair<String, Map<String, String>> generateColumnsWhereClause(List<DBObject> dbObjects) throws SQLException {
        StringBuilder where = new StringBuilder(" ");
        Map<String, String> reverseBinds = new HashMap<>();

        if(dbObjects != null && dbObjects.size() > 0) {
            where.append("WHERE ");
            boolean isFirstObject = true;
            for(DBObject dbObject : dbObjects) {
                this.generateReverseBind(reverseBinds, dbObject);
                // generateReverseBind has just added both values, so these lookups are never null
                // for the current object.
                String nameBind = ":"+reverseBinds.get(dbObject.name);
                String ownerBind = ":"+reverseBinds.get(dbObject.owner);
                String entity = generateClauseEntity("ALL_TAB_COLUMNS", "table_name", "owner", nameBind, ownerBind, "AND");
                if(isFirstObject) {
                    isFirstObject = false;
                }
                else {
                    where.append(" OR ");
                }
                where.append(entity);
            }
            where.append(" ");
        }
        // The map is inverted so keys are bind names, the form query.bind expects.
        return Pair.pair(where.toString(), invertBinds(reverseBinds));
	}

	// Each result row is one column pair of a foreign key, so a two-column key adds two equalities
	// joined by AND.
	private String executeFKQuery(List<DBObject> dbObjects) throws SQLException {
	    StringBuilder whereClause = new StringBuilder("WHERE");
	    //--------------------------------------------------------------------------------
	    // Get the foreign key query and run it
	    //--------------------------------------------------------------------------------
	    Pair<String, Map<String, String>> queryEntity = this.getForeignKeysQuery(dbObjects);
	    String sql = queryEntity.first();
	    Map<String, String> binds = queryEntity.second();
	    Statement stmt = null;
		Statement.Builder builder = this.stmts.query().append(sql);
		stmt = (Statement) builder.build();

		try (BindableQuery query = jdbc.query(conn, stmt)) {
			query.bind(binds);
			try (ResultSet rs = query.executeQuery()) {
				if (rs == null) {
					return "";
				}
				boolean isFirst = true;
				while (rs.next()) {
			            String tableName = rs.getString("TABLE_NAME");
			            String tableColumn = rs.getString("COLUMN_NAME");
			            String tableOwner = rs.getString("OWNER");
			            String rTableName = rs.getString("R_TABLE_NAME");
			            String rTableColumn = rs.getString("R_COLUMN_NAME");
			            String rTableOwner = rs.getString("R_OWNER");

			            DBObject from = new DBObject(tableOwner, tableName);
			            DBObject to = new DBObject(rTableOwner, rTableName);

			            // Self-references are ordered last by the query's ORDER BY and dropped
			            // here.
			            if(from.equals(to)){
			                // This foreign key is part of a reflexive relationship, we dont want to join an object to itself.
			                continue;
			            }
			            if(isFirst) {
			                isFirst = false;
			                whereClause.append(" ");
			            }
			            else {
			                whereClause.append(" AND ");
			            }
			            whereClause.append(normalizeIdentifier(tableOwner));
			            whereClause.append(".");
			            whereClause.append(normalizeIdentifier(tableName));
			            whereClause.append(".");
			            whereClause.append(normalizeIdentifier(tableColumn));
			            whereClause.append(" = ");
			            whereClause.append(normalizeIdentifier(rTableOwner));
			            whereClause.append(".");
			            whereClause.append(normalizeIdentifier(rTableName));
			            whereClause.append(".");
			            whereClause.append(normalizeIdentifier(rTableColumn));
				}
			}
		} catch (SQLException e) {
			throw new SQLException(e);
		}
	    String resultString = "";
        // If no pair was appended the builder still holds only "WHERE", which is replaced by an
        // empty string so no bare WHERE ends the join.
        if("WHERE".equals(whereClause.toString())) {
            resultString = "";
        }
        else {
            resultString = whereClause.toString();
        }
	  return resultString;
	}

	// Restricts both the referencing side c and the referenced side r to the requested tables with
	// the same bind names, so only foreign keys running between two requested tables come back.
	// For two tables the inserted text is "AND ((c...) OR (c...)) AND ((r...) OR (r...)))".
	private Pair<String, Map<String, String>> getForeignKeysQuery(List<DBObject> dbObjects)  {
		StringBuilder whereClause = new StringBuilder("");
		StringBuilder referencingClause = new StringBuilder("(");
		StringBuilder referencedClause = new StringBuilder("(");
		Map<String, String> reverseBinds = new HashMap<>();
		String query;
		if(dbObjects != null && dbObjects.size() > 0) {
			// The text starts with AND because the placeholder sits inside the join condition,
			// right after "c.constraint_type = 'R'".
			whereClause.append("AND (");
			Boolean isFirstObject = true;
			for(DBObject dbObject : dbObjects) {
				this.generateReverseBind(reverseBinds, dbObject);
				String nameBind = ":"+reverseBinds.get(dbObject.name);
                String ownerBind = ":"+reverseBinds.get(dbObject.owner);

				String referencingRestriction = generateClauseEntity("c", "table_name", "owner", nameBind, ownerBind, "AND");
				String referencedRestriction = generateClauseEntity("r", "table_name", "owner", nameBind, ownerBind, "AND");
				if(isFirstObject) {
					isFirstObject = false;
				}
				else {
					referencingClause.append(" OR ");
					referencedClause.append(" OR ");
				}
				referencingClause.append(referencingRestriction);
				referencedClause.append(referencedRestriction);
			}
			referencingClause.append(")");
			referencedClause.append(")");
			whereClause.append(referencingClause);
			whereClause.append(" AND ");
			whereClause.append(referencedClause);
			whereClause.append(")");
		}
		query = CONSTRAINT_CLAUSE.replace(REPLACEMENT_PATTERN, whereClause.toString());
        // Bind names are inverted to name-to-value, the form query.bind expects.
        Pair<String, Map<String, String>> resultPair = Pair.pair(query, invertBinds(reverseBinds));
		return resultPair;
	}

	// Bind names are unique because each gets a new counter, so inverting never drops an entry.
	private Map<String, String> invertBinds(Map<String, String> binds) {
	    if(binds == null) return null;
		Map<String, String> reversedBinds = new HashMap<>();
		for(String key : binds.keySet()) {
			reversedBinds.put(binds.get(key), key);
		}
		return reversedBinds;
	}

	/** Builds a restriction on table name and owner; both bound values are checked with DBMS_ASSERT.
     */
	private String generateClauseEntity(String table, String nameColumn, String ownerColumn, String nameBind, String ownerBind, String operator) {
        // Example: table "c", bind names :autobind_1 and :autobind_2 and operator AND give
        // "(c.table_name = sys.DBMS_ASSERT.SIMPLE_SQL_NAME(:autobind_1)  AND c.owner =
        // sys.DBMS_ASSERT.SCHEMA_NAME(:autobind_2) )".
        StringBuilder clause = new StringBuilder("(");
        clause.append(table);
        clause.append(".");
        clause.append(nameColumn);
        clause.append(" = " );
        clause.append("sys.DBMS_ASSERT.SIMPLE_SQL_NAME(");
        clause.append(nameBind);
        clause.append(") ");
        clause.append(" " + operator + " ");
        clause.append(table);
        clause.append(".");
        clause.append(ownerColumn);
        clause.append(" = " );
        clause.append("sys.DBMS_ASSERT.SCHEMA_NAME(");
        clause.append(ownerBind);
        clause.append(") ");
        clause.append(")");
        return clause.toString();
    }

	// Assigns bind names by counting existing entries, so values seen before reuse their bind. For
	// HR.EMP then HR.DEPT: EMP gets autobind_1, HR autobind_2, DEPT autobind_3. A table named like
	// its owner shares one bind for both.
	private void generateReverseBind(Map<String, String> reverseBinds, DBObject dbObject) {
		if(!reverseBinds.containsKey(dbObject.name)) {
			reverseBinds.put(dbObject.name, ("autobind_"+(reverseBinds.size()+1)));
		}
		if(!reverseBinds.containsKey(dbObject.owner)) {
			reverseBinds.put(dbObject.owner, ("autobind_"+(reverseBinds.size()+1)));
		}
	}

	// Expects a body like {"objects":[{"owner":"HR","object_name":"EMP"}]} and keeps the entries
	// in posted order.
	private List<DBObject> parseRequestObjects(HttpServletRequest req) {
        List<DBObject> objects = new ArrayList<>();
        String jsonBody = "";
        JSONObject jsonRoot = null;
        try {
			jsonBody = StreamCopy.string(req.getInputStream());
		} catch (IOException e) {
			throw new BadRequestException(e);
		}
        try {
            jsonRoot = (JSONObject) JSON_PROVIDER.read(jsonBody);
            JSONArray array = (JSONArray) jsonRoot.get("objects");
            array.values();
            for (Object current : array.values()) {
                JSONObject dbObj = (JSONObject) current;
                    // Values are taken through toString, so non-string JSON values are accepted in
                    // their text form.
                    objects.add(new DBObject(dbObj.get("owner").toString(), dbObj.get("object_name").toString()));
            }
            return objects;
        }
        catch(Throwable e) {
            // Any failure while parsing or casting, such as a body that isn't a JSON object or an
            // entry of the wrong shape, is reported as a bad request.
            throw new BadRequestException(e);
        }
	}

    // Runs the assembled join through the Format pretty-printer; any IOException propagates out of
    // doPost.
    private String formatData(String input) throws IOException {
        Format formatter = new Format();
        Map<String, Object> options = new HashMap<>();
        formatter.options.put("idCase", Format.Case.UPPER);
        formatter.setOptions(options);
        return formatter.format(input);
    }

    private void writeOutput(String output, HttpServletResponse resp) {
        try {
            // The response is typed as SQL text in UTF-8 and flushed at once; a write failure is
            // reported as an internal server error.
            resp.setContentType(ContentTypes.SQL.toString());
            resp.setCharacterEncoding("UTF-8");
            resp.getWriter().append(output);
            resp.flushBuffer();
        } catch (IOException e) {
            throw new InternalServerException(e);
        }
    }

	// Key type for the per-table column map and the reflexive-key check. The constructor turns a
	// null owner or name into "" so the string comparisons in equals and hashCode have a value.
	class DBObject{
		String owner;
		String name;

		public DBObject(String owner, String name){
			this.owner = owner;
			this.name = name;
			if(this.owner == null) this.owner = "";
			if(this.name == null) this.name = "";
		}

		@Override
		public boolean equals(Object obj) {
		    if(obj == null) return false;
		    DBObject other = null;
		    try {
		        other = (DBObject)obj;
		    }
		    catch(ClassCastException ex) {
		        return false;
		    }
		    boolean sameOwner = false;
		    boolean sameName = false;
		    if(this.owner == null && other.owner == null) {
		        sameOwner = true;
		    }
		    if(this.name == null && other.name == null) {
                sameName = true;
            }
		    if(sameOwner && sameName) {
		        return true;
		    }
		    if(!sameOwner) sameOwner = this.owner.equals(other.owner);
		    if(!sameName) sameName = this.name.equals(other.name);

			return sameOwner && sameName;
		}

		@Override
		public int hashCode() {
			// Hashes "owner.name", so objects that are equal by equals always share a hash code.
			return (this.owner+"."+this.name).hashCode();
		}
	}

	private final static JSONObjects JSON_PROVIDER = new JSONObjectsProvider();
	// Marker in both query templates that is swapped for the generated restriction.
	private final String REPLACEMENT_PATTERN = "$__ORDS_WHERE_CLAUSE__";
	// Pairs each column of a referential constraint with the column at the same position of the
	// referenced key, ordering self-referencing keys last. The restriction from
	// getForeignKeysQuery is inserted into the join condition at the marker.
	private final String CONSTRAINT_CLAUSE = "WITH  constraints AS (SELECT c.owner,   c.constraint_name,   c.constraint_type,   c.table_name,   cols.column_name,   cols.position,   c.r_owner,   c.r_constraint_name  FROM all_constraints c INNER JOIN all_cons_columns cols ON c.constraint_name = cols.constraint_name AND c.owner = cols.owner ) SELECT    c.owner,    c.constraint_name,    c.table_name,    c.column_name,    r.owner r_owner,    r.table_name r_table_name,    r.column_name r_column_name,    c.position from constraints c INNER JOIN constraints r ON c.r_constraint_name = r.constraint_name AND c.r_owner = r.owner AND c.position = r.position AND c.constraint_type = 'R'    "+REPLACEMENT_PATTERN+" ORDER BY ( CASE WHEN c.owner = r.owner AND c.table_name = r.table_name THEN 1 ELSE 0 END ) ASC, c.owner ASC, c.constraint_name ASC, c.position ASC";
	// Columns of each table come back in COLUMN_ID order, which sets their order in the select
	// list.
	private final String COLUMNS_CLAUSE = "SELECT OWNER, TABLE_NAME, COLUMN_NAME FROM ALL_TAB_COLUMNS "+REPLACEMENT_PATTERN+" ORDER BY OWNER DESC, TABLE_NAME DESC, COLUMN_ID ASC";

	// Looked up with the upper-cased identifier, so any case of a listed word is quoted;
	// punctuation entries never match the identifier pattern anyway.
	private static final List<String> RESERVED_WORDS_LIST = Arrays.asList(
			// Seeded reserved words.
			"OR", "DECIMAL", "FROM", "CHECK", "MINUS", "=", "THEN", "START", "MODIFY", "RAW", "VALIDATE", "INTERSECT", "PCTFREE", "VALUES",
			",", "TABLE", "*", "LIKE", "ALTER", "INITIAL", "-", "EXISTS", "GROUP", "SYNONYM", "/", "ANY", "LEVEL", "FLOAT", "VIEW",
			"DISTINCT", "SMALLINT", "FOR", "BY", "SYSDATE", "UNION", "WHERE", "WITH", "AUDIT", "PRIOR", "ASC", "ACCESS", "VARCHAR2",
			")", "DROP", "AND", "ADD", "LOCK", "HAVING", "NUMBER", "UPDATE", "BETWEEN", "LONG", "CURRENT", ":", "ROWID", "ON",
			"INSERT", "WHENEVER", "ALL", "OF", "UID", "DELETE", "EXCEPT", "CHAR", "TO", "MAXEXTENTS", "ONLINE", "ORDER", "MODE",
			"+", "UNIQUE", "[", "ELSE", "SET", "IMMEDIATE", "IN", "SHARE", "TRIGGER", "COMPRESS", "CONNECT", "INCREMENT", "COMMENT",
			"CLUSTER", "GRANT", "ROW", "DESC", "ROWS", "NOAUDIT", "INTEGER", "DATE", "SIZE", "REVOKE", "PUBLIC", "OFFLINE", "DEFAULT",
			"@", "AS", "IDENTIFIED", "CREATE", "]", "^", "NULL", "INTO", "SELECT", "OPTION", ">", "RENAME", "SESSION", "RESOURCE",
			"INDEX", "&", "EXCLUSIVE", "(", "ROWNUM", "MLSLABEL", "SUCCESSFUL", "IS", "!", "USER", "NOWAIT", "|", "FILE", ".", "NOT",
			"COLUMN", "VARCHAR", "<", "NOCOMPRESS");
}
