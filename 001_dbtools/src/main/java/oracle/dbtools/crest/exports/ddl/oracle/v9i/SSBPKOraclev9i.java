/*
 * Writes ALTER TABLE ... ADD CONSTRAINT ... PRIMARY KEY for each Oracle table proxy whose table
 * has a primary key. names also formats the column lists of the foreign key builder.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

/**
 * Builds the DDL of a primary key for Oracle Database 9i database: the ALTER TABLE that adds the
 * primary key constraint of a table that has one.
 */
public class SSBPKOraclev9i extends AbstractSSB {

	@Override
	public boolean canHandle(Object object) {
		return object instanceof TableProxyOracle && ((TableProxyOracle) object).getTable().getPK() != null;
	}

	@Override
	protected void doAppend(StringBuffer buffer, Object object, boolean prettyPrint) {
		TableProxyOracle tp = (TableProxyOracle) object;
		KeyObject pk = tp.getTable().getPK();
		buffer.append("ALTER TABLE ").append(tp.getLongNameDDL()); //$NON-NLS-1$
		appendNewLine(buffer, prettyPrint, 1);
		// Without pretty printing, a table with long name T and key PK_T on ID gives "ALTER TABLE
		// T ADD CONSTRAINT PK_T PRIMARY KEY (ID);" and a newline.
		buffer.append("ADD CONSTRAINT ").append(pk.getName()).append(" PRIMARY KEY ").append(names(pk.getColumns())); //$NON-NLS-1$ //$NON-NLS-2$
		appendLineFinisher(buffer, prettyPrint);
	}

	/** The names of the columns, in parentheses and separated by commas. */
	public static String names(ContainedObject[] columns) {
		// Columns a and b give (a, b); an empty array gives ().
		StringBuilder sb = new StringBuilder("("); //$NON-NLS-1$
		for (int i = 0; i < columns.length; i++) {
			sb.append(i > 0 ? ", " : "").append(columns[i].getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.append(')').toString();
	}
}
