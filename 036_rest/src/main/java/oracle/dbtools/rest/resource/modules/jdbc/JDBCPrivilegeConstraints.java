package oracle.dbtools.rest.resource.modules.jdbc;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.auth.privileges.AnnotationPrivilegeConstraint;
import oracle.dbtools.common.pools.ConnectionType;
import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.annotations.Privilege;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;

/**
 * Provides {@link AnnotationPrivilegeConstraint}s. @{@link Privilege} based constraints are only supported if an Oracle connection is provided.
 *
 */
@Provides
public class JDBCPrivilegeConstraints {

  private final Annotations annotations;
  private final MetadataLoader loader;
  private final Connection conn;
  
  @Inject
  public JDBCPrivilegeConstraints(@Optional @Named("ords") Connection conn, Annotations annotations, OrdsMetadataLoader metadataLoader) {
    // Only Oracle connections are kept; any other or absent connection is stored as null, which
    // turns privilege constraints off.
    this.conn = conn!=null && ConnectionType.ORACLE.matches(conn)?conn:null;
    this.annotations = annotations;
    this.loader = metadataLoader.get();
  }
  
  /**
   * Returns a {@link AnnotationPrivilegeConstraint} that requires the involved roles for the provided privilege. It returns null if this is not 
   * an Oracle connection or if metadataLoader cannot provide the names roles for the given privilege.
   * 
   * @param name the privilege name
   * @return AnnotationPrivilegeConstraint
   */
  public AuthorizationConstraint privilege(String name) {
    // With no Oracle connection, every privilege name gives null, meaning no constraint.
    if (conn==null) {
      return null;
    } else {
      
      List<String> roles = loader.getPrivilegeRoles(name);
      // A null role list, where the loader knows no roles for the name, also gives null, not an
      // empty constraint.
      if (roles != null) {
        // Builds a Privilege annotation at run time carrying the name and roles, so it is checked
        // like a declared one.
        Privilege privilege = annotations.create(Privilege.class)
            .property("name", name)
            .property("roles", roles.toArray(new String[0]))
            .build();
        return new AnnotationPrivilegeConstraint(privilege, new AuthenticationChallenge[0]);
      } else {
        return null;
      }
    }
    
  }
  
}
