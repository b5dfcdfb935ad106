/*
 * Records which REST modules a pool serves. An empty set means every module, and ALL is the one
 * shared instance for it. Names are lower-cased when stored and when checked, so matching ignores
 * case. Instances are immutable values, compared by their module set.
 */
package oracle.dbtools.jdbc.pools;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The REST modules a pool serves: all of them, or only those named.
 */
public final class JDBCPoolModules {
	/**
	 * The empty set stands for all modules, not for none.
	 */
	private static final JDBCPoolModules ALL = new JDBCPoolModules(Collections.emptySet());

	private final Set<String> modules;

	private JDBCPoolModules(Set<String> modules) {
		// The set passed in always comes from of, so no caller keeps a reference that could change
		// it.
		this.modules = Collections.unmodifiableSet(modules);
	}

	/**
	 * @return true if the pool serves the module
	 */
	public boolean allows(String module) {
		// For example, of(["HR"]) allows "hr" and "Hr" but not null; ALL allows anything, null
		// included.
		return modules.isEmpty() || (module != null && modules.contains(module.toLowerCase()));
	}

	/**
	 * @return the modules named, empty when all are served
	 */
	public Set<String> modules() {
		return modules;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof JDBCPoolModules && modules.equals(((JDBCPoolModules) obj).modules);
	}

	@Override
	public int hashCode() {
		return modules.hashCode();
	}

	@Override
	public String toString() {
		return modules.isEmpty() ? "JDBCPoolModules [all]" : "JDBCPoolModules " + modules;
	}

	public static JDBCPoolModules all() {
		return ALL;
	}

	/**
	 * Only the named modules; names are matched ignoring case. No names means all modules.
	 */
	public static JDBCPoolModules of(Iterable<String> names) {
		Set<String> modules = new LinkedHashSet<>();
		for (String name : names) {
			// Lower-casing here matches the lower-casing in allows; a null name would throw.
			modules.add(name.toLowerCase());
		}
		// An empty list returns the shared ALL, so it equals all().
		return modules.isEmpty() ? ALL : new JDBCPoolModules(modules);
	}
}
