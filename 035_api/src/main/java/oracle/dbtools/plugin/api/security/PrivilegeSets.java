package oracle.dbtools.plugin.api.security;

/**
 * Creates privilege sets.
 */
public interface PrivilegeSets {

	/**
	 * A builder of a new, empty set.
	 */
	PrivilegeSet.Builder builder();
}
