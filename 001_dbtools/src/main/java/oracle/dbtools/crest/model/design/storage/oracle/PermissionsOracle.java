/*
 * Plain class, extending no storage base, that exposes the snapshot and table proxy the grants
 * apply to.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * Permissions (grants) of an Oracle physical model.
 */
public class PermissionsOracle {

	public SnapshotOracle getSnapshot() {
		return null;
	}

	public TableProxyOracle getTable() {
		return null;
	}
}
