package oracle.dbtools.plugin.api.security;

import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * A source of named privileges.
 */
public interface HasPrivileges {

	/**
	 * The privilege with the given name, or null when there is none.
	 */
	Privilege privilege(String name);
}
