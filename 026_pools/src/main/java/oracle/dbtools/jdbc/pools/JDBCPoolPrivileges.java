/*
 * Holds an immutable set of privilege names granted to every request a pool serves. An empty set
 * is the shared NONE instance, and instances compare by their set.
 */
package oracle.dbtools.jdbc.pools;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Privileges granted to every request served by a pool, in addition to those of the request's
 * user.
 */
public final class JDBCPoolPrivileges {
	/**
	 * Shared empty instance, returned by none() and by of for an empty list.
	 */
	private static final JDBCPoolPrivileges NONE = new JDBCPoolPrivileges(Collections.emptySet());

	private final Set<String> privileges;

	private JDBCPoolPrivileges(Set<String> privileges) {
		this.privileges = Collections.unmodifiableSet(privileges);
	}

	public boolean grants(String privilege) {
		// Exact match: unlike module names, privileges are not lower-cased, so case matters.
		return privileges.contains(privilege);
	}

	public Set<String> privileges() {
		return privileges;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof JDBCPoolPrivileges && privileges.equals(((JDBCPoolPrivileges) obj).privileges);
	}

	@Override
	public int hashCode() {
		return privileges.hashCode();
	}

	@Override
	public String toString() {
		return "JDBCPoolPrivileges " + privileges;
	}

	public static JDBCPoolPrivileges none() {
		return NONE;
	}

	public static JDBCPoolPrivileges of(Iterable<String> names) {
		Set<String> privileges = new LinkedHashSet<>();
		for (String name : names) {
			// Names are kept as given; duplicates collapse and first-seen order is kept.
			privileges.add(name);
		}
		// An empty list gives the shared NONE, so it equals none().
		return privileges.isEmpty() ? NONE : new JDBCPoolPrivileges(privileges);
	}
}
