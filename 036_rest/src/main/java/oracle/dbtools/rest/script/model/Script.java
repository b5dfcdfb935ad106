/*
 * A script is an ordered, iterable list of processes with an optional format version, assembled by
 * a Builder that adds processes one at a time.
 */
package oracle.dbtools.rest.script.model;

import oracle.dbtools.common.utils.Version;

/**
 * A script to run: its processes, in order.
 */
public interface Script extends Iterable<SQLProcess> {

	/**
	 * The text of the first statement of the first request of the script, or null when it has
	 * none.
	 */
	String getFirstSQLStatement();

	/**
	 * The version of the script format, or null.
	 */
	Version getVersion();

	/**
	 * Builds {@link Script} instances.
	 */
	interface Builder {

		/**
		 * Appends, so the order of calls is the order of the processes.
		 */
		Builder addSQLProcess(SQLProcess sqlProcess);

		Script build();

		Builder version(Version version);
	}
}
