/*
 * Shared storage for both kinds of process. The builder gathers requests and properties in mutable
 * collections, and the constructor copies them into unmodifiable ones, so a built process is
 * unaffected by later builder calls.
 */
package oracle.dbtools.rest.script.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The requests and properties a process holds.
 */
abstract class SQLProcessBase implements SQLProcess {

	SQLProcessBase(BuilderBase builder) {
		this.requests = Collections.unmodifiableList(new ArrayList<>(builder.requests));
		this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.properties));
	}

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}

	@Override
	public Iterator<SQLRequest> iterator() {
		// Iterates in the order addSQLRequest was called; the list is unmodifiable, so remove
		// through this iterator throws.
		return requests.iterator();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [properties=" + properties + ", requests=" + requests + "]";
	}

	private final Map<String, Object> properties;
	private final List<SQLRequest> requests;

	abstract static class BuilderBase implements SQLProcess.Builder {

		@Override
		public SQLProcess.Builder addSQLRequest(SQLRequest sqlRequest) {
			requests.add(sqlRequest);
			return this;
		}

		@Override
		public SQLProcess.Builder setProperties(Map<String, Object> properties) {
			// Replaces rather than merges: earlier properties are dropped, and null leaves the map
			// empty.
			this.properties.clear();
			if (properties != null) {
				this.properties.putAll(properties);
			}
			return this;
		}

		private final Map<String, Object> properties = new LinkedHashMap<>();
		private final List<SQLRequest> requests = new ArrayList<>();
	}
}
