/*
 * Describes one database object to be exposed as an API: its name and type, an optional
 * description and alias, the allowed operations, the roles, a scope and the security schemes, all
 * held as plain mutable properties with string constants naming most of them.
 */
package oracle.dbtools.ocs.configuration;

import java.util.List;

import oracle.dbtools.ocs.configuration.ConfigEnums.AuthType;
import oracle.dbtools.ocs.configuration.ConfigEnums.DatabaseObjectType;
import oracle.dbtools.ocs.configuration.ConfigEnums.Operation;

public class AutoApiSpec extends BaseConfig {
   private String databaseObjectName;
   private DatabaseObjectType databaseObjectType;
   private String description;
   private String alias;
   /**
    * The list fields start null. Each is stored and returned as the same list object the caller
    * passed, so changing that list later also changes this object.
    */
   private List<Operation> operations;
   private List<String> roles;
   private String scope;
   private List<AuthType> securitySchemes;

    /**
     * Each constant equals its field's name exactly, and description has no constant; renaming a
     * field means changing its constant to match.
     */
    public static final  String ALIAS = "alias";
    public static final  String DATABASE_OBJECT_NAME = "databaseObjectName";
    public static final  String DATABASE_OBJECT_TYPE = "databaseObjectType";
    public static final  String OPERATIONS = "operations";
    public static final  String SCOPE = "scope";
    public static final String ROLES = "roles";
    public static final String SECURITY_SCHEMES = "securitySchemes";

    public String getDatabaseObjectName() {
        return databaseObjectName;
    }

    public void setDatabaseObjectName(String databaseObjectName) {
        this.databaseObjectName = databaseObjectName;
    }

    public  List<Operation> getOperations() {
        return operations;
    }

    public void setOperations(List<Operation> operations) {
        this.operations = operations;
    }

    public List<AuthType> getSecuritySchemes() {
        return securitySchemes;
    }

    public void setSecuritySchemes(List<AuthType> securitySchemes) {
        this.securitySchemes = securitySchemes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public DatabaseObjectType getDatabaseObjectType() {
        return databaseObjectType;
    }

    public void setDatabaseObjectType(DatabaseObjectType databaseObjectType) {
        this.databaseObjectType = databaseObjectType;
    }
}
