package oracle.dbtools.crest.exports.ddl.oracle.v9i;

/**
 * Builds the DDL of a snapshot for Oracle Database 9i database.
 */
public class SSBSnapshotOraclev9i {

	private SSBTableOraclev9i ssbTableOraclev9i;

	public void setSSBTableOraclev9i(SSBTableOraclev9i ssbTableOraclev9i) {
		this.ssbTableOraclev9i = ssbTableOraclev9i;
	}
}
