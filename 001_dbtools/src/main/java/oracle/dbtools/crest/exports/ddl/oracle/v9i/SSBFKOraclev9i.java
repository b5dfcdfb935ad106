/*
 * Writes one ALTER TABLE per Oracle foreign key proxy that has an association and a referred
 * table. The referred table is looked up in the same physical model, and the column lists are
 * formatted by the primary key builder's names.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.FKProxyOracle;

/**
 * Builds the DDL of a foreign key for Oracle Database 9i database: the ALTER TABLE that adds the
 * constraint, its columns, the table and key columns it refers to and its delete rule (CASCADE
 * or SET NULL; no clause for no action). A key whose referred table is not in the design is left out.
 */
public class SSBFKOraclev9i extends AbstractSSB {

	@Override
	public boolean canHandle(Object object) {
		return object instanceof FKProxyOracle && ((FKProxyOracle) object).getIndex().getFKAssociation() != null
				&& ((FKProxyOracle) object).getFKTable() != null;
	}

	@Override
	protected void doAppend(StringBuffer buffer, Object object, boolean prettyPrint) {
		FKProxyOracle fkp = (FKProxyOracle) object;
		FKIndexAssociation fk = fkp.getIndex().getFKAssociation();
		// The referred proxy is found in the model's table set by the remote table's object ID, so
		// the name written is its physical long name.
		RelationalObjectProxy referred = (RelationalObjectProxy) fkp.getStorageDesign().getTableProxySet()
				.getProxy(fk.getRemoteTable().getObjectID());
		buffer.append("ALTER TABLE ").append(((RelationalObjectProxy) fkp.getTableProxy()).getLongNameDDL()); //$NON-NLS-1$
		// When pretty printing, ADD CONSTRAINT and REFERENCES each start a line indented four
		// spaces; otherwise the whole statement is on one line, separated by spaces.
		appendNewLine(buffer, prettyPrint, 1);
		buffer.append("ADD CONSTRAINT ").append(fk.getName()).append(" FOREIGN KEY ") //$NON-NLS-1$ //$NON-NLS-2$
				.append(SSBPKOraclev9i.names(fk.getColumns()));
		appendNewLine(buffer, prettyPrint, 1);
		buffer.append("REFERENCES ").append(referred.getLongNameDDL()).append(' ') //$NON-NLS-1$
				.append(SSBPKOraclev9i.names(fk.getRemoteIndex().getColumns()));
		String rule = fk.getDeleteRule();
		// Only these two rules add a clause; any other value, null included, adds none.
		if (FKIndexAssociation.DELETE_RULE_CASCADE.equals(rule) || FKIndexAssociation.DELETE_RULE_SET_NULL.equals(rule)) {
			buffer.append(" ON DELETE ").append(rule); //$NON-NLS-1$
		}
		appendLineFinisher(buffer, prettyPrint);
	}
}
