/*
 * Keeps the processes a Builder collected, copied into an unmodifiable list at build, so iteration
 * order is the order of addSQLProcess calls and later builder calls do not change the script.
 */
package oracle.dbtools.rest.script.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.common.utils.Version;

/**
 * An immutable {@link Script}.
 */
public class ScriptImpl implements Script {

	private ScriptImpl(Builder builder) {
		this.version = builder.version;
		this.processes = Collections.unmodifiableList(new ArrayList<>(builder.processes));
	}

	@Override
	public String getFirstSQLStatement() {
		// Searches processes and their requests in order, skipping requests without statements.
		// For example, if the first process's only request has none and the second process's first
		// request has two, the result is the first of those two.
		for (SQLProcess process : processes) {
			for (SQLRequest request : process) {
				if (!request.getSQLs().isEmpty()) {
					return request.getSQLs().get(0);
				}
			}
		}
		// Also reached for a script with no processes at all.
		return null;
	}

	@Override
	public Version getVersion() {
		return version;
	}

	@Override
	public Iterator<SQLProcess> iterator() {
		return processes.iterator();
	}

	@Override
	public String toString() {
		return "Script [version=" + version + ", processes=" + processes + "]";
	}

	private final List<SQLProcess> processes;
	private final Version version;

	/**
	 * Builds {@link ScriptImpl} instances.
	 */
	public static class Builder implements Script.Builder {

		@Override
		public Builder addSQLProcess(SQLProcess sqlProcess) {
			processes.add(sqlProcess);
			return this;
		}

		@Override
		public Script build() {
			return new ScriptImpl(this);
		}

		@Override
		public Builder version(Version version) {
			this.version = version;
			return this;
		}

		private final List<SQLProcess> processes = new ArrayList<>();
		private Version version;
	}
}
