/*
 * Keeps three counters, starting at zero, for dropped tables, dropped snapshots and altered
 * tables, each raised by one per increment call. No method in the class reads them back, and int
 * arithmetic wraps past Integer.MAX_VALUE.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

/**
 * Counts what a compare script drops and alters.
 */
public class CSSBStatus {

	private int droppedTables;
	private int droppedSnapshots;
	private int alteredTables;

	public void incrementDropTable() {
		droppedTables++;
	}

	public void incrementDropSnapshot() {
		droppedSnapshots++;
	}

	public void incrementAlterTable() {
		alteredTables++;
	}
}
