/*
 * Cache key and argument carrier for SSOPrincipalCache. It holds the schema value plus the
 * collaborators the loader needs to authenticate it. equals and hashCode use only schemaValue, so
 * requests for the same schema with different handlers or factories hit the same entry. toString
 * prints the schema and the factory's schema but no other collaborator.
 */
package oracle.dbtools.rest.sso.cache;

import java.util.Objects;

import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchemas;

public class SSOPrincipalRequest {

    /**
     * Package-private so the cache loader in this package can read them directly.
     */
    final String schemaValue;
    final CallbackHandler callbackHandler;
    final JDBCAuthenticatedSchemas jdbcAuthenticatedSchemas;
    final SchemaConnectionFactory dataSourceTarget;
    final RoleBasedPrincipals principals;

    SSOPrincipalRequest(String schemaValue, 
            CallbackHandler callbackHandler,
            JDBCAuthenticatedSchemas jdbcAuthenticatedSchemas, 
            SchemaConnectionFactory dataSourceTarget,
            RoleBasedPrincipals principals) {
        super();
        this.schemaValue = schemaValue;
        this.callbackHandler = callbackHandler;
        this.jdbcAuthenticatedSchemas = jdbcAuthenticatedSchemas;
        this.dataSourceTarget = dataSourceTarget;
        this.principals = principals;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact runtime classes, so a subclass instance is never equal to this one.
        if ((getClass() != obj.getClass())) {
            return false;
        }
        
        SSOPrincipalRequest other = (SSOPrincipalRequest) obj;
        // Two null schema values count as equal, matching Objects.hashCode(null) returning 0.
        if (schemaValue == null) {
            if (other.schemaValue != null) {
                return false;
            }
        } else if (!schemaValue.equals(other.schemaValue)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(schemaValue);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SSOPrincipalRequest [schemaValue=");
        builder.append(schemaValue);
        builder.append(", dataSourceSchema=");
        // Prints an empty string when the factory or its id is null.
        String dataSourceSchema =  (dataSourceTarget != null && dataSourceTarget.id() != null) ? dataSourceTarget.id().schema() : "";
        builder.append(dataSourceSchema);
        builder.append("]");
        return builder.toString();
    }
}
