/*
 * A privilege lookup that is built rather than changed in place: modify returns a builder seeded
 * with the current privileges, and build gives a new set.
 */
package oracle.dbtools.plugin.api.security;

import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * A set of privileges, each known by its name.
 */
public interface PrivilegeSet extends HasPrivileges {

	/**
	 * Builds {@link PrivilegeSet} instances. Adding a privilege whose name is already present
	 * replaces it.
	 */
	interface Builder {

		Builder add(Privilege privilege);

		/**
		 * Adds a privilege granted by any of the roles; none means any authenticated user.
		 */
		Builder add(String name, Iterable<String> roles);

		/**
		 * Adds a privilege granted by any of the roles; none means any authenticated user.
		 */
		Builder add(String name, String... roles);

		PrivilegeSet build();

		/**
		 * clear and remove let a builder obtained from modify drop the privileges it started with
		 * before build.
		 */
		Builder clear();

		Builder remove(String name);
	}

	/**
	 * A builder starting with this set's privileges.
	 */
	Builder modify();
}
