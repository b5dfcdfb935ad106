/*
 * Builds the single privilege that every SDW service's path template names in requiresPrivilege,
 * and answers lookups of it by name from the PrivilegeSet built once in the constructor.
 */
package oracle.dbtools.sdw;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.PrivilegeSets;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * The privilege of the SQL workshop's own services (who am I, insight, schema, plan table,
 * scheduling, MLE and the data modeler), granted to the roles a SQL workshop user signs in with.
 */
@Provides
@ApplicationScoped
public class SDWPrivilegesProvider implements HasPrivileges {

	/**
	 * The services refer to this constant, so a change of its value reaches every one of them.
	 */
	public static final String SQL_DEVELOPER_WEB = "oracle.dbtools.sdw.privileges.SQLDeveloperWeb";

	private final PrivilegeSet privilegeSet;

	@Inject
	SDWPrivilegesProvider(PrivilegeSets privilegeSets) {
		// Registers the name with its label and the two role names that the class comment says
		// hold it.
		privilegeSet = privilegeSets.builder().add(SQL_DEVELOPER_WEB, "SQL Developer", "SQL Administrator").build();
	}

	@Override
	public Privilege privilege(String name) {
		return privilegeSet.privilege(name);
	}
}
