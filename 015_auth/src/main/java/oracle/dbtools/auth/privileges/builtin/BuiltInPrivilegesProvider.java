/*
 * Builds the fixed set of built-in privileges and their roles once, when the injector creates this
 * application-scoped provider, then answers privilege lookups from it. The console privileges
 * nest: Console Admin holds all three console privileges, Console Operator holds the operator and
 * monitor privileges, and Console Monitor holds only its own.
 */
package oracle.dbtools.auth.privileges.builtin;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.PrivilegeSets;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

@Provides
@ApplicationScoped
public class BuiltInPrivilegesProvider implements
  HasPrivileges {

  /**
   * Passing only a name uses the varargs overload with zero roles, so AUTHENTICATED is registered
   * with an empty role list.
   */
  @Inject
  BuiltInPrivilegesProvider(PrivilegeSets privilegeSets) {
    final PrivilegeSet.Builder builder = privilegeSets.builder();

    // no roles required
    builder.add(BuiltInPrivileges.AUTHENTICATED);
    // system administrators
    builder.add(BuiltInPrivileges.CONFIGURATIONS, new String[] { BuiltInRoles.ADMINISTRATOR, 
      // legacy
      BuiltInRoles.LEGACY_ADMINISTRATOR });
    builder.add(BuiltInPrivileges.RESOURCE_MODULES, new String[] { BuiltInRoles.DEVELOPER });
    // console admin level
    builder.add(BuiltInPrivileges.CONSOLE_ADMIN, new String[] { BuiltInRoles.CONSOLE_ADMIN });
    // console operator level
    builder.add(BuiltInPrivileges.CONSOLE_OPERATOR, new String[] { 
        BuiltInRoles.CONSOLE_ADMIN
        ,BuiltInRoles.CONSOLE_OPERATOR 
    });
    // console monitor level
    builder.add(BuiltInPrivileges.CONSOLE_MONITOR, new String[] { 
        BuiltInRoles.CONSOLE_ADMIN
        ,BuiltInRoles.CONSOLE_OPERATOR 
        ,BuiltInRoles.CONSOLE_MONITOR 
    });

    builder.add(BuiltInPrivileges.VEC_DB, new String[] {BuiltInRoles.VEC_DB});

    builder.add(BuiltInPrivileges.DB_API, new String[] { BuiltInRoles.SQL_ADMINISTRATOR });
    // Both SQL Administrator and System Administrator hold the environment privilege, while DB_API
    // itself is granted only to SQL Administrator.
    builder.add(BuiltInPrivileges.DB_API_ENVIRONMENT, new String[] { BuiltInRoles.SQL_ADMINISTRATOR, BuiltInRoles.ADMINISTRATOR });

    // The set is built once and never modified afterwards, so every lookup sees the same
    // privileges.
    privilegeSet = builder.build();
  }

  @Override
  public Privilege privilege(String name) {
    // Delegates the lookup by fully qualified privilege name to the set built in the constructor.
    return privilegeSet.privilege(name);
  }

  private final PrivilegeSet privilegeSet;

}
