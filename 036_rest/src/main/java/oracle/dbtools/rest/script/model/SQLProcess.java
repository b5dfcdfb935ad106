/*
 * A process is an ordered, iterable group of requests plus free-form properties; stopOnError tells
 * callers whether one failure ends the rest.
 */
package oracle.dbtools.rest.script.model;

import java.util.Map;

/**
 * A step of a script: its requests, and properties such as its id.
 */
public interface SQLProcess extends Iterable<SQLRequest> {

	Map<String, Object> getProperties();

	/**
	 * Whether the process stops at the first request that fails: true when its requests are run
	 * one by one as a unit, false when each is run whatever happened to the others.
	 */
	boolean stopOnError();

	/**
	 * Builds {@link SQLProcess} instances.
	 */
	interface Builder {

		Builder addSQLRequest(SQLRequest sqlRequest);

		SQLProcess build();

		/**
		 * Replaces any properties set before.
		 */
		Builder setProperties(Map<String, Object> properties);
	}
}
