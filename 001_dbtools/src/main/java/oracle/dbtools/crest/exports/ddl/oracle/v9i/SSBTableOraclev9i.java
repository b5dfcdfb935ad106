/*
 * Writes CREATE TABLE for every Oracle table proxy, with one column per line when pretty printing.
 * Primary and foreign keys are left to their own builders.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

/**
 * Builds the DDL of a table for Oracle Database 9i database: CREATE TABLE with its columns, each
 * with its type for the physical model's database and NOT NULL when it is mandatory and not in
 * the primary key (whose constraint makes it so).
 */
public class SSBTableOraclev9i extends AbstractSSB {

	@Override
	public boolean canHandle(Object object) {
		return object instanceof TableProxyOracle;
	}

	@Override
	protected void doAppend(StringBuffer buffer, Object object, boolean prettyPrint) {
		TableProxyOracle tp = (TableProxyOracle) object;
		// Column types are rendered for the database named by the proxy's physical model.
		String rdbms = tp.getStorageDesign().getRDBMSType().getName();
		buffer.append("CREATE TABLE ").append(tp.getLongNameDDL()).append(" ("); //$NON-NLS-1$ //$NON-NLS-2$
		// The comma goes before every column but the first, so none trails. A table with no
		// columns gives "(" and ")" with only a line break or a space between them.
		String sep = ""; //$NON-NLS-1$
		for (ContainedObject co : tp.getTable().getElements()) {
			Column column = (Column) co;
			buffer.append(sep);
			appendNewLine(buffer, prettyPrint, 1);
			buffer.append(column.getName()).append(' ').append(column.getDatatypeString(rdbms));
			if (column.isMandatoryInDDL()) {
				buffer.append(" NOT NULL"); //$NON-NLS-1$
			}
			sep = ","; //$NON-NLS-1$
		}
		appendNewLine(buffer, prettyPrint, 0);
		buffer.append(')');
		appendLineFinisher(buffer, prettyPrint);
	}
}
