/*
 * Builds relational tables in a design from JDBC metadata in two passes over the chosen objects.
 * The first pass creates each TABLE object with its columns and primary key and records it under
 * "schema.name". The second pass turns imported keys that point at a created table with a primary
 * key into foreign keys, so a parent listed later is still found. init must run first, because
 * column typing reads the site that init sets.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.LogicalDatatypeSet;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.util.logging.ImportLogger;

/**
 * Imports tables from an Oracle database into the relational model of a design, as the driver's
 * metadata describes them: their columns (with the logical type of their native type, its size or
 * precision and scale, and whether they take nulls), primary keys, and the foreign keys between
 * the tables imported.
 */
public class DBMExtractionHandlerOracle {

	private final Design design;
	private RDBMSSite site;

	public DBMExtractionHandlerOracle(Design design) {
		this.design = design;
	}

	/** Prepares the import from the connection's database, whose physical models are of the 10g site. */
	public void init(Connection connection) {
		site = StorageDesignOraclev10g.RDBMS_SITE;
	}

	public RDBMSSite getRDBMSSite() {
		return site;
	}

	/** Imports the tables among the objects. */
	public void generateDesign(Connection connection, List<DBObject> list, ImportLogger importLogger) throws SQLException {
		DatabaseMetaData md = connection.getMetaData();
		RelationalDesign rd = design.getRelationalDesign();
		// A repeated schema.name creates a second table and replaces the first one in this map.
		Map<String, Table> tables = new LinkedHashMap<>();
		for (DBObject dbo : list) {
			// Case is ignored; views and other types are skipped.
			if ("TABLE".equalsIgnoreCase(dbo.getType())) { //$NON-NLS-1$
				Table table = rd.createTable();
				table.setName(dbo.getName());
				table.setSchema(dbo.getSchema());
				addColumns(md, dbo, table);
				addPK(md, dbo, table);
				table.setLoadedCompletely(true);
				tables.put(dbo.getSchema() + "." + dbo.getName(), table); //$NON-NLS-1$
			}
		}
		for (DBObject dbo : list) {
			Table table = tables.get(dbo.getSchema() + "." + dbo.getName()); //$NON-NLS-1$
			if (table != null) {
				addFKs(md, dbo, table, tables);
			}
		}
	}

	private void addColumns(DatabaseMetaData md, DBObject dbo, Table table) throws SQLException {
		LogicalDatatypeSet types = design.getLogicalDatatypeSet();
		// JDBC returns the rows in ORDINAL_POSITION order, so columns are created in table order.
		try (ResultSet rs = md.getColumns(null, dbo.getSchema(), dbo.getName(), null)) {
			while (rs.next()) {
				Column column = table.createColumn(rs.getString("COLUMN_NAME")); //$NON-NLS-1$
				String nativeType = rs.getString("TYPE_NAME"); //$NON-NLS-1$
				// Falls back from the site's native-type mapping to a logical type named like the
				// native type, then to UNKNOWN.
				LogicalDatatype type = types.getLogTypeByNativeType(nativeType, site.getType().getName());
				if (type == null) {
					type = (LogicalDatatype) types.getByName(nativeType);
				}
				if (type == null) {
					type = (LogicalDatatype) types.getByName(LogicalDatatypeSet.UNKNOWN);
				}
				column.setUse(1);
				column.setLogicalDatatype(type);
				String size = rs.getString("COLUMN_SIZE"); //$NON-NLS-1$
				// getInt gives 0 for a NULL DECIMAL_DIGITS, so a missing scale counts as zero.
				int scale = rs.getInt("DECIMAL_DIGITS"); //$NON-NLS-1$
				if ("VARCHAR".equals(type.getName()) || "CHAR".equals(type.getName())) { //$NON-NLS-1$ //$NON-NLS-2$
					column.setDataTypeSize(size);
				} else if ("NUMERIC".equals(type.getName())) { //$NON-NLS-1$
					column.setDataTypePrecision(size);
					// NUMBER(10,2) gives precision "10" and scale "2"; NUMBER(10,0) gives no
					// scale.
					column.setDataTypeScale(scale > 0 ? String.valueOf(scale) : null);
				}
				// A column reported as columnNullableUnknown counts as optional.
				column.setMandatory(rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls); //$NON-NLS-1$
			}
		}
	}

	private void addPK(DatabaseMetaData md, DBObject dbo, Table table) throws SQLException {
		// The driver returns rows sorted by COLUMN_NAME, so this TreeMap on KEY_SEQ restores key
		// order: a key (B, A) arrives as A, B and is built as B, A.
		Map<Integer, String> columns = new TreeMap<>();
		String name = null;
		try (ResultSet rs = md.getPrimaryKeys(null, dbo.getSchema(), dbo.getName())) {
			while (rs.next()) {
				columns.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME")); //$NON-NLS-1$ //$NON-NLS-2$
				name = rs.getString("PK_NAME"); //$NON-NLS-1$
			}
		}
		// A table with no primary key gets no index, and addFKs then skips keys that refer to it.
		if (!columns.isEmpty()) {
			Index pk = table.createIndex();
			pk.setName(name);
			for (String column : columns.values()) {
				// Looks up the columns that addColumns made, which is why addColumns runs first.
				pk.add(table.getElementByName(column));
			}
			pk.setIndexState("Primary Constraint"); //$NON-NLS-1$
		}
	}

	/** The foreign keys of the table that refer to the primary key of an imported table. */
	private void addFKs(DatabaseMetaData md, DBObject dbo, Table table, Map<String, Table> tables) throws SQLException {
		// Groups rows by FK_NAME in first-seen order; within a parent, rows arrive by KEY_SEQ, so
		// columns join in key order.
		Map<String, ImportedKey> keys = new LinkedHashMap<>();
		try (ResultSet rs = md.getImportedKeys(null, dbo.getSchema(), dbo.getName())) {
			while (rs.next()) {
				ImportedKey key = keys.computeIfAbsent(rs.getString("FK_NAME"), k -> new ImportedKey()); //$NON-NLS-1$
				// A key on DEPT_ID then LOC_ID gives "DEPT_ID,LOC_ID".
				key.columns = key.columns == null ? rs.getString("FKCOLUMN_NAME") : key.columns + "," + rs.getString("FKCOLUMN_NAME"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				key.parent = tables.get(rs.getString("PKTABLE_SCHEM") + "." + rs.getString("PKTABLE_NAME")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				key.rule = rs.getShort("DELETE_RULE"); //$NON-NLS-1$
			}
		}
		for (Map.Entry<String, ImportedKey> e : keys.entrySet()) {
			ImportedKey key = e.getValue();
			// The referred key ID comes from the parent's primary key, so keys to a parent without
			// one, or to a table not imported, are dropped.
			if (key.parent == null || key.parent.getPK() == null) {
				continue;
			}
			FKIndexAssociation fk = design.getRelationalDesign().createForeignKey();
			fk.setContainerWithKeyObject(table);
			fk.setLocalFKColumnNames(key.columns);
			fk.setReferredTableID(key.parent.getObjectID());
			fk.setReferredKeyID(key.parent.getPK().getObjectID());
			// Only cascade and set null carry over; restrict, no action and set default all become
			// DELETE_RULE_NOTHING.
			fk.setDeleteRule(key.rule == DatabaseMetaData.importedKeyCascade ? FKIndexAssociation.DELETE_RULE_CASCADE
					: key.rule == DatabaseMetaData.importedKeySetNull ? FKIndexAssociation.DELETE_RULE_SET_NULL
							: FKIndexAssociation.DELETE_RULE_NOTHING);
			fk.setName(e.getKey());
			fk.addToTable();
		}
	}

	/** A foreign key as the metadata gives it: its columns, the table it refers to, its delete rule. */
	private static class ImportedKey {
		/**
		 * Comma-joined child column names.
		 */
		String columns;
		/**
		 * Null when the referred table was not imported.
		 */
		Table parent;
		short rule;
	}
}
