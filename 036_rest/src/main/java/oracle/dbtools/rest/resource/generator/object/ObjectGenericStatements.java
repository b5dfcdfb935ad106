/*
 * Builds each statement as text in a StringBuilder, then returns new metadata from
 * metadata.modify() carrying that text as content along with the bind parameters the text uses.
 * Parameters gather in a map keyed by name while the text is written, so a column bound both in a
 * where clause and in a values list is declared once. The where clause comes from
 * generateWhereClause, which combines generateKeyCondition with any JSON filter condition. The
 * protected helpers for identifiers and binds let a subclass change how names and binds are
 * written.
 */
package oracle.dbtools.rest.resource.generator.object;

import java.sql.RowId;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.query.filtering.impl.FilteredSQLQuery;
import oracle.dbtools.query.filtering.impl.FilterSyntaxException;
import oracle.dbtools.query.filtering.impl.ClauseBuilderImpl;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCDualityViewGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Generates the SQL statements of an enabled table or view: the collection and item queries, and
 * the insert, update, upsert and delete of an item. Columns are named by quoted identifiers, and
 * each value is bound by a parameter named after its column ({@link #pId}). An item is selected by
 * its key columns or, when the object has none, by its ROWID.
 */
public class ObjectGenericStatements {

	protected ObjectGenericStatements() {
	}

	/**
	 * A query of all the object's rows; without key columns it also selects the ROWID, labelled
	 * {@code $.id}, to identify each row.
	 */
	public JDBCTabularGeneratorMetadata collectionQuery(JDBCTabularGeneratorMetadata metadata) {
		StringBuilder stmt = new StringBuilder();
		collectionQuery(stmt, metadata);
		// The collection query binds nothing, so only the content changes.
		return metadata.modify().content(stmt.toString()).build();
	}

	/**
	 * Deletes the item selected by the key parameters.
	 */
	public JDBCTabularGeneratorMetadata deleteItem(JDBCTabularGeneratorMetadata metadata) {
		Map<String, ResourceGeneratorParameter> params = new HashMap<>();
		JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify();
		StringBuilder stmt = new StringBuilder();
		stmt.append("delete from ").append(objId(metadata.objectName()));
		// Indentation 0 keeps the clause inline: for key EMPNO this gives delete from "EMP"\nwhere
		// "EMPNO" = :EMPNO.
		generateWhereClause(metadata, stmt, params, ObjectFilterGeneratorOptions.builder().indentation(0).build());
		modified.add(params.values());
		return modified.content(stmt.toString()).build();
	}

	/**
	 * Inserts an item from the values of its updatable columns, and returns its key values, or its
	 * ROWID when the object has no key columns, into outbound parameters.
	 */
	public JDBCTabularGeneratorMetadata insertItem(JDBCTabularGeneratorMetadata metadata) {
		Map<String, ResourceGeneratorParameter> params = new HashMap<>();
		JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify();
		StringBuilder stmt = new StringBuilder();
		// Wrapped in a PL/SQL block so that the returning ... into clause can write the key values
		// into OUT binds.
		stmt.append("begin\n");
		stmt.append(" insert into ").append(objId(metadata.objectName())).append(" (\n");
		int colCount = 0;
		// The column list and the values list skip the same non-updatable columns in the same
		// order, so each bind sits at the position of its column.
		for (JDBCTabularGeneratorMetadata.Column column : metadata.columns()) {
			if (!column.updatable()) {
				continue;
			}
			if (colCount++ > 0) {
				stmt.append(",\n");
			}
			stmt.append("  ").append(id(column));
		}
		stmt.append("\n ) values (\n");
		colCount = 0;
		for (JDBCTabularGeneratorMetadata.Column column : metadata.columns()) {
			if (!column.updatable()) {
				continue;
			}
			if (colCount++ > 0) {
				stmt.append(",\n");
			}
			stmt.append("  ").append(bv(column));
			addParameter(params, p(column));
		}
		stmt.append("\n )\n returning\n");
		List<JDBCTabularGeneratorMetadata.Column> keys = List.copyOf(metadata.keyColumns());
		if (keys.isEmpty()) {
			// ROWID is returned unquoted into :ROWID, an OUT parameter of type RowId, so the
			// caller can locate the new row.
			stmt.append("  ").append(rowIdId("ROWID")).append("\n into\n  ").append(rowIdBv("ROWID"));
			addParameter(params, p().name("ROWID").type(RowId.class).access(ParameterAccess.OUT));
		} else {
			// Identifiers go into stmt and binds into intos in one pass, so both lists stay
			// aligned when intos is appended after into.
			StringBuilder intos = new StringBuilder();
			colCount = 0;
			for (JDBCTabularGeneratorMetadata.Column column : keys) {
				if (colCount++ > 0) {
					stmt.append(",\n");
					intos.append(",\n");
				}
				stmt.append("  ").append(id(column));
				intos.append("  ").append(bv(column));
				// a key bound on the way in is read back from the same bind
				addParameter(params, p(column).access(column.updatable() ? ParameterAccess.INOUT : ParameterAccess.OUT));
			}
			stmt.append("\n into\n").append(intos);
		}
		// For EMP with updatable EMPNO (the key) and ENAME, the text is begin / insert into "EMP"
		// ("EMPNO", "ENAME") values (:EMPNO, :ENAME) returning "EMPNO" into :EMPNO; end;, with
		// :EMPNO declared INOUT.
		stmt.append(";\nend;");
		modified.add(params.values());
		return modified.content(stmt.toString()).build();
	}

	/**
	 * A query of the item selected by the key parameters.
	 */
	public JDBCTabularGeneratorMetadata itemQuery(JDBCTabularGeneratorMetadata metadata) {
		Map<String, ResourceGeneratorParameter> params = new HashMap<>();
		JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify();
		StringBuilder stmt = new StringBuilder();
		collectionQuery(stmt, metadata);
		// Indentation 1 puts the clause on lines of its own after the from: \n where\n "EMPNO" =
		// :EMPNO.
		generateWhereClause(metadata, stmt, params, ObjectFilterGeneratorOptions.builder().indentation(1).build());
		modified.add(params.values());
		return modified.content(stmt.toString()).build();
	}

	/**
	 * Only duality views can be patched.
	 *
	 * @throws UnsupportedOperationException for other objects
	 */
	public JDBCTabularGeneratorMetadata patchCollection(JDBCTabularGeneratorMetadata metadata) {
		// AutoRestGeneratorErrors.handle reports this exception as a bad request.
		throw new UnsupportedOperationException("PATCH of " + metadata.objectName());
	}

	/**
	 * Only duality views can be patched.
	 *
	 * @throws UnsupportedOperationException for other objects
	 */
	public JDBCTabularGeneratorMetadata patchItem(JDBCTabularGeneratorMetadata metadata) {
		throw new UnsupportedOperationException("PATCH of " + metadata.objectName());
	}

	/**
	 * Updates the updatable non key columns of the item selected by the key parameters.
	 */
	public JDBCTabularGeneratorMetadata updateItem(JDBCTabularGeneratorMetadata metadata) {
		Map<String, ResourceGeneratorParameter> params = new HashMap<>();
		JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify();
		StringBuilder stmt = new StringBuilder();
		stmt.append("update ").append(objId(metadata.objectName())).append(" set\n");
		int colCount = 0;
		// Key columns are never set here; they only select the row in the where clause.
		for (JDBCTabularGeneratorMetadata.Column column : metadata.nonKeyColumns()) {
			if (!column.updatable()) {
				continue;
			}
			if (colCount++ > 0) {
				stmt.append(",\n");
			}
			// For EMP with key EMPNO and column ENAME the text is update "EMP" set\n "ENAME" =
			// :ENAME\nwhere "EMPNO" = :EMPNO.
			stmt.append(' ');
			addBinaryOperation(stmt, id(column), "=", bv(column));
			addParameter(params, p(column));
		}
		generateWhereClause(metadata, stmt, params, ObjectFilterGeneratorOptions.builder().indentation(0).build());
		modified.add(params.values());
		return modified.content(stmt.toString()).build();
	}

	/**
	 * Updates the item selected by its keys, or inserts it when there is none; without key columns
	 * the item is only updated, by its ROWID.
	 */
	public JDBCTabularGeneratorMetadata upsertItem(JDBCTabularGeneratorMetadata metadata) {
		// The insert branch below needs the key fields; without them the ROWID update from
		// updateItem is the whole statement.
		if (metadata.keyFields().isEmpty()) {
			return updateItem(metadata);
		}
		Map<String, ResourceGeneratorParameter> params = new HashMap<>();
		JDBCTabularGeneratorMetadata.Builder<?> modified = metadata.modify();
		StringBuilder stmt = new StringBuilder();
		stmt.append("begin\n");
		stmt.append(" update ").append(objId(metadata.objectName())).append(" set\n");
		int colCount = 0;
		for (JDBCTabularGeneratorMetadata.Column column : metadata.nonKeyColumns()) {
			if (!column.updatable()) {
				continue;
			}
			if (colCount++ > 0) {
				stmt.append(",\n");
			}
			stmt.append("  ");
			addBinaryOperation(stmt, id(column), "=", bv(column));
			addParameter(params, p(column));
		}
		// Indentation 1 fits the block's layout; this call also adds the key parameters as IN
		// binds.
		generateWhereClause(metadata, stmt, params, ObjectFilterGeneratorOptions.builder().indentation(1).build());
		stmt.append(";\n");
		// sql%notfound is true when the update changed no row, so the insert runs only for an item
		// that does not exist yet.
		stmt.append(" if sql%notfound then\n");
		stmt.append("  insert into ").append(objId(metadata.objectName())).append(" (\n");
		colCount = 0;
		StringBuilder values = new StringBuilder();
		for (JDBCTabularGeneratorMetadata.Column column : metadata.columns()) {
			// Key columns are inserted even when they are not updatable, since the update selected
			// the row by them; the parameters added again here equal those the key condition
			// added, so the map keeps one per name.
			boolean key = metadata.keyFields().contains(column.name());
			if (!column.updatable() && !key) {
				continue;
			}
			if (colCount++ > 0) {
				stmt.append(",\n");
				values.append(",\n");
			}
			stmt.append("   ").append(id(column));
			values.append("   ").append(bv(column));
			addParameter(params, p(column));
		}
		stmt.append("\n  ) values (\n").append(values).append("\n  );\n");
		stmt.append(" end if;\n");
		stmt.append("end;");
		modified.add(params.values());
		return modified.content(stmt.toString()).build();
	}

	/**
	 * Writes the select list and from clause with no where, so callers can append their own;
	 * itemQuery adds the key condition to it.
	 */
	protected void collectionQuery(StringBuilder stmt, JDBCTabularGeneratorMetadata metadata) {
		stmt.append("select\n");
		int colCount = 0;
		for (Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.columns().iterator(); columns.hasNext();) {
			JDBCTabularGeneratorMetadata.Column column = columns.next();
			if (colCount++ > 0) {
				stmt.append(",\n");
			}
			stmt.append(' ').append(id(column));
		}
		// colCount > 0 means a column was written, so the comma goes only between items; with no
		// columns the select starts directly with ROWID "$.id".
		if (metadata.keyFields().isEmpty()) {
			if (colCount > 0) {
				stmt.append(",\n");
			}
			stmt.append(' ').append(rowIdId("ROWID")).append(' ').append(colId("$.id"));
		}
		stmt.append("\nfrom\n ").append(objId(metadata.objectName()));
	}

	/**
	 * Appends the condition selecting the item: each key column equal to its parameter (or to the
	 * right prefixed identifier), or the ROWID equal to the ROWID parameter.
	 */
	protected void generateKeyCondition(JDBCTabularGeneratorMetadata metadata, StringBuilder stmt,
			Map<String, ResourceGeneratorParameter> params, ObjectFilterGeneratorOptions options) {
		List<JDBCTabularGeneratorMetadata.Column> keys = List.copyOf(metadata.keyColumns());
		if (keys.isEmpty()) {
			if (options.indenting()) {
				stmt.append(options.indentation());
			}
			// With a right prefix the ROWID is compared with prefix + ROWID and no parameter is
			// added; otherwise it is compared with :ROWID, declared as an IN parameter of type
			// RowId.
			String right = options.rightPrefix() != null ? options.rightPrefix() + "ROWID" : rowIdBv("ROWID");
			addBinaryOperation(stmt, (options.leftPrefix() == null ? "" : options.leftPrefix()) + rowIdId("ROWID"), "=",
					right);
			if (options.rightPrefix() == null) {
				addParameter(params, p().name("ROWID").type(RowId.class));
			}
			return;
		}
		int keyCount = 0;
		for (JDBCTabularGeneratorMetadata.Column column : keys) {
			if (keyCount++ > 0) {
				// Conditions are joined by and, on new lines when indenting: keys A and B with
				// indentation 1 give  "A" = :A and\n "B" = :B.
				stmt.append(options.indenting() ? " and\n" : " and ");
			}
			if (options.indenting()) {
				stmt.append(options.indentation());
			}
			String right;
			if (options.rightPrefix() != null) {
				right = id(options.rightPrefix(), column);
			} else {
				right = bv(column);
				addParameter(params, p(column));
			}
			addBinaryOperation(stmt, id(options.leftPrefix(), column), "=", right);
		}
	}

	/**
	 * Appends a where clause of the key condition, when the options include the keys, and of the
	 * JSON filters of the metadata, when it has any.
	 */
	protected void generateWhereClause(JDBCTabularGeneratorMetadata metadata, StringBuilder stmt,
			Map<String, ResourceGeneratorParameter> params, ObjectFilterGeneratorOptions options) {
		// The filter is computed before anything is written, so its parameters join the map even
		// though the key condition comes first in the text.
		String filter = jsonFilterCondition(metadata, params);
		// With keys excluded and no filter nothing is appended, and the statement has no where
		// clause.
		if (!options.includeKeys() && filter == null) {
			return;
		}
		stmt.append(options.indenting() ? "\n" + options.indentation() + "where\n" : "\nwhere ");
		if (options.includeKeys()) {
			generateKeyCondition(metadata, stmt, params, options);
			if (filter != null) {
				stmt.append(options.indenting() ? " and\n" + options.indentation() : " and ");
			}
		} else if (options.indenting() && filter != null) {
			stmt.append(options.indentation());
		}
		if (filter != null) {
			stmt.append(filter);
		}
	}

	/**
	 * The condition of the metadata's JSON filters, over its rows, or null when it has none.
	 */
	private String jsonFilterCondition(JDBCTabularGeneratorMetadata metadata, Map<String, ResourceGeneratorParameter> params) {
		String jsonFilters = metadata.jsonFilters();
		if (jsonFilters == null) {
			return null;
		}
		try {
			FilteredSQLQuery filtered;
			if (metadata instanceof JDBCDualityViewGeneratorMetadata) {
				filtered = ClauseBuilderImpl.INSTANCE.jsonFilterQuery(jsonFilters,
						((JDBCDualityViewGeneratorMetadata) metadata).dataColumn().name());
			} else {
				filtered = ClauseBuilderImpl.INSTANCE.filterQuery(jsonFilters);
			}
			// Each filter value becomes an IN parameter named by its key and typed by the value's
			// class, with String when the value is null; for example a value of 5 gives type
			// Integer.
			for (Map.Entry<String, Object> value : filtered.values().entrySet()) {
				addParameter(params, p().name(value.getKey())
						.type(value.getValue() == null ? String.class : value.getValue().getClass()));
			}
			// the rows the filtered query selects, by their ROWID
			String rows = "select q_.*, q_.ROWID " + colId("$.rowid") + " from " + objId(metadata.objectName()) + " q_";
			// The filtered query runs over every row, with its ROWID labelled "$.rowid". The
			// returned condition keeps the rows whose ROWID that query selects, so it refers only
			// to the outer statement's ROWID and fits a select, update or delete alike.
			return "ROWID in (select " + colId("$.rowid") + " from (" + filtered.filterQuery(rows) + "))";
		} catch (FilterSyntaxException e) {
			// A filter the parser rejects is reported to the client as a bad request.
			throw new BadRequestException(e);
		}
	}

	protected static void addBinaryOperation(StringBuilder stmt, String left, String operator, String right) {
		stmt.append(left).append(' ').append(operator).append(' ').append(right);
	}

	/**
	 * Adds the parameter, replacing one of the same name.
	 */
	protected static void addParameter(Map<String, ResourceGeneratorParameter> params, ResourceGeneratorParameter parameter) {
		// The last one wins; the statements rely on this to declare a column used twice only once.
		params.put(parameter.name(), parameter);
	}

	protected static void addParameter(Map<String, ResourceGeneratorParameter> params,
			ResourceGeneratorParameter.Builder parameter) {
		addParameter(params, parameter.build());
	}

	/**
	 * The bind of the column's parameter.
	 */
	protected static String bv(JDBCTabularGeneratorMetadata.Column column) {
		return bv(pId(column), BasicAction.P_DEFAULT);
	}

	protected static String bv(String name, BasicAction action) {
		return ":" + name;
	}

	/**
	 * The bind of a parameter named after a column.
	 */
	protected static String colBv(String columnName) {
		return ":" + bindName(columnName);
	}

	protected static String colId(String name) {
		return colId(null, name);
	}

	protected static String colId(String prefix, String name) {
		return (prefix == null ? "" : prefix) + quote(name);
	}

	protected static String id(JDBCTabularGeneratorMetadata.Column column) {
		return id(null, column);
	}

	protected static String id(String prefix, JDBCTabularGeneratorMetadata.Column column) {
		return colId(prefix, column.name());
	}

	protected static String objId(String name) {
		return quote(name);
	}

	/**
	 * A builder of a parameter, of kind URI and access IN by default.
	 */
	protected static ResourceGeneratorParameter.Builder p() {
		return ResourceGeneratorParameterImpl.builder();
	}

	/**
	 * A builder of the parameter of the column: named by {@link #pId}, with the column's aliasing
	 * and type.
	 */
	protected static ResourceGeneratorParameter.Builder p(JDBCTabularGeneratorMetadata.Column column) {
		ResourceGeneratorParameter.Builder builder = p().name(pId(column)).aliasing(column.aliasing());
		// The datatype is used only when the column's type is Object, the value that
		// BuilderImpl.type(DataType) sets, so a column with a real Java type keeps that type even
		// if it also has a datatype.
		if (column.datatype() != null && column.type() == Object.class) {
			builder.type(column.datatype());
		} else {
			builder.type(column.type());
		}
		return builder;
	}

	/**
	 * The name of the parameter of the column: the column name, with every character a bind name
	 * cannot hold replaced by an underscore, and prefixed with p when it does not start with a
	 * letter. For example {@code $.id.empno} gives {@code p$_id_empno}.
	 */
	public static String pId(JDBCTabularGeneratorMetadata.Column column) {
		return bindName(column.name());
	}

	protected static String rowIdBv(String name) {
		return ":" + name;
	}

	/**
	 * ROWID is written bare, unlike columns, which colId quotes.
	 */
	protected static String rowIdId(String name) {
		return name;
	}

	private static String bindName(String name) {
		StringBuilder sb = new StringBuilder(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Letters, digits, _, $ and # are kept and every other character becomes _, so
			// different names can meet: "A B" and "A.B" both give A_B and then share one parameter
			// in the map.
			sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' ? c : '_');
		}
		// A name that does not start with a letter gets p in front: "1st" gives p1st, while
		// "EMPNO" stays EMPNO.
		if (sb.length() == 0 || !Character.isLetter(sb.charAt(0)) || sb.charAt(0) == '$') {
			sb.insert(0, 'p');
		}
		return sb.toString();
	}

	private static String quote(String identifier) {
		// Embedded double quotes are doubled, so a"b becomes "a""b", and any name, mixed case
		// included, is taken exactly as stored.
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}

	/**
	 * A shared instance; the class holds no fields, so one instance serves every request.
	 */
	public static final ObjectGenericStatements INSTANCE = new ObjectGenericStatements();
}
