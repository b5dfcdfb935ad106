/*
 * A builder that can hold the table builder through its setter; it inherits canHandle false.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SnapshotOraclev10g;

/**
 * Builds the DDL of a snapshot for Oracle Database 10g database.
 */
public class SSBSnapshotOraclev10g extends AbstractSSB {

	private SSBTableOraclev10g ssbTableOraclev10g;

	/**
	 * This overloads doAppend with a snapshot parameter rather than overriding doAppend(Object),
	 * so append never reaches it.
	 */
	public void doAppend(StringBuffer stringBuffer, SnapshotOraclev10g snapshotOraclev10g, boolean flag) {
	}

	public void setSSBTableOraclev10g(SSBTableOraclev10g ssbTableOraclev10g) {
		this.ssbTableOraclev10g = ssbTableOraclev10g;
	}
}
