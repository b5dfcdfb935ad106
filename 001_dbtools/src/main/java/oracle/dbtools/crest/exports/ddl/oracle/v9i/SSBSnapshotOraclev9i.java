package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a snapshot for Oracle Database 9i database.
 */
public class SSBSnapshotOraclev9i extends AbstractSSB {

	private SSBTableOraclev9i ssbTableOraclev9i;

	public void setSSBTableOraclev9i(SSBTableOraclev9i ssbTableOraclev9i) {
		this.ssbTableOraclev9i = ssbTableOraclev9i;
	}
}
