/*
 * Wraps the JSON payload of a token and reads each string claim on demand, while the roles array
 * is read once, at build time, into an unmodifiable list. Every accessor returns null when its
 * claim is missing or is not a JSON string, so callers must test for null rather than expect an
 * exception. Instances come only from the builder, which holds the payload until build.
 */
package oracle.dbtools.auth;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The claims of a JSON Web Token issued for an autonomous database: the subject, the database and
 * tenant it was issued for, and the roles granted.
 */
public class AutonomousDatabaseJWT {

    private final JsonObject token;
    private final List<Role> roles;

    private AutonomousDatabaseJWT(JsonObject token) {
        this.token = token;
        final List<Role> roles = new ArrayList<>();
        // Only objects inside a roles array become roles; a missing or non-array claim gives none,
        // and for [{"name":"a"},"b"] only role a is kept.
        final JsonValue value = token.get("roles");
        if (value instanceof JsonArray) {
            for (JsonValue role : (JsonArray) value) {
                if (role instanceof JsonObject) {
                    roles.add(new Role(string((JsonObject) role, "name")));
                }
            }
        }
        // The list is made unmodifiable so that callers of roles() cannot change what the instance
        // holds.
        this.roles = Collections.unmodifiableList(roles);
    }

    /**
     * The cloud name of the database (<code>cloud_database_name</code>), compared with the database
     * OCID.
     */
    public String cloudDatabaseName() {
        return string(token, "cloud_database_name");
    }

    /**
     * The cloud user name (<code>cloud_username</code>), present for single sign-on subjects.
     */
    public String cloudUsername() {
        return string(token, "cloud_username");
    }

    /**
     * The database name (<code>database_name</code>).
     */
    public String databaseName() {
        return string(token, "database_name");
    }

    /**
     * The roles granted (<code>roles</code>, objects with a <code>name</code>); a role without a
     * name has a null name.
     */
    public List<Role> roles() {
        return roles;
    }

    /**
     * The subject (<code>sub</code>).
     */
    public String sub() {
        return string(token, "sub");
    }

    /**
     * The tenant name (<code>tenant_name</code>), compared with the tenant OCID.
     */
    public String tenantName() {
        return string(token, "tenant_name");
    }

    private static String string(JsonObject json, String name) {
        final JsonValue value = json.get(name);
        // A claim of another JSON type also gives null, e.g. {"sub":42} makes sub() return null.
        return value instanceof JsonString ? ((JsonString) value).getString() : null;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A role claim.
     */
    public static class Role {
        public final String name;

        Role(String name) {
            this.name = name;
        }
    }

    public static class Builder {
        private JsonObject token;

        private Builder() {
        }

        public AutonomousDatabaseJWT build() {
            // The token must be set first, because the constructor reads the roles claim from it
            // at once.
            return new AutonomousDatabaseJWT(token);
        }

        /**
         * The token payload.
         */
        public Builder token(JsonObject token) {
            this.token = token;
            return this;
        }
    }
}
