/*
 * Turns a decoded JWT payload into a claim set and derives the token's scopes from it. When a role
 * claim name is given, it also derives the token's roles. The public constructors turn every
 * top-level payload key into a JWTClaim and pass them to the private constructor, which hands them
 * to ClaimSet and computes both lists once, so the getters only return stored values. Scopes come
 * from a space-separated "scope" or "scp" claim, and roles from a string array under the
 * configured name. Both lists lose the built-in prohibited names and any names the caller also
 * prohibits.
 */
package oracle.dbtools.oauth.jwt.common;

import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.validation.IllegalArgumentChecker;

public class JWTClaimsSet extends ClaimSet {
    private final List<String> jwtScopeClaims;
    private final List<String> jwtRolesClaims;
    private final String roleClaimName;
    private final JsonObject jsonPayload;

    public JWTClaimsSet(List<String> prohibitedScopes, JsonObject jsonPayload) throws JWTClaim.InvalidJWTClaimsException {
        this(jsonPayload, null, prohibitedScopes, null, toJWTClaims(jsonPayload));
    }

    public JWTClaimsSet(List<String> prohibitedScopes, JsonObject jsonPayload, String roleClaimName) throws JWTClaim.InvalidJWTClaimsException {
        this(jsonPayload, roleClaimName, prohibitedScopes, null, toJWTClaims(jsonPayload));
    }

    public JWTClaimsSet(List<String> prohibitedScopes, JsonObject jsonPayload, String roleClaimName, List<String> prohibitedRoles) throws JWTClaim.InvalidJWTClaimsException {
        this(jsonPayload, roleClaimName, prohibitedScopes, prohibitedRoles, toJWTClaims(jsonPayload));
    }

    /**
     * Order matters here: super must register the claims before getScopes looks them up, and
     * jsonPayload and roleClaimName must be set before getRoles reads them, otherwise isRoleBased
     * sees null and roles are skipped. The built-in prohibited lists are instance fields,
     * initialized as soon as super returns, so they are ready before either lookup.
     */
    private JWTClaimsSet(JsonObject jsonPayload, String roleClaimName, List<String> prohibitedScopes, List<String> prohibitedRoles, JWTClaim... claims) throws JWTClaim.InvalidJWTClaimsException {
        super(claims);
        this.jsonPayload = jsonPayload;
        this.jwtScopeClaims = getScopes(prohibitedScopes);
        this.roleClaimName = roleClaimName;
        this.jwtRolesClaims = getRoles(prohibitedRoles);
    }

    public List<String> getScopes() {
        return this.jwtScopeClaims;
    }

    public List<String> getRoles() {
        return this.jwtRolesClaims;
    }

    /**
     * "scope" wins over "scp" when both are present; a missing claim or a null or empty value
     * yields an empty, modifiable list.
     */
    private List<String> getScopes(List<String> prohibitedScopes) throws JWTClaim.InvalidJWTClaimsException {
        Optional<JWTClaim> scopeClaim = getJWTClaim("scope");
        if (scopeClaim.isEmpty()) {
            scopeClaim = getJWTClaim("scp");
        }
        if (scopeClaim.isEmpty()) {
            return new ArrayList<>();
        }
        String scopeClaimValue = scopeClaim.get().getStringValue();
        if (NullOrEmpty.nullOrEmpty(scopeClaimValue)){
            return new ArrayList<>();
        }
        // Splits on single spaces: "read write" gives [read, write], while a value of only spaces
        // gives a zero-length array because trailing empty strings are dropped, hence the length
        // check.
        String[] scopes = scopeClaim.get().getStringValue().split(" ");
        if (scopes.length > 0) {
            return permissibleScopes(Arrays.asList(scopes), prohibitedScopes);
        }
        return new ArrayList<>();
    }

    /**
     * Without a role claim name the token is treated as having no roles and the payload is not
     * read.
     */
    private List<String> getRoles(List<String> prohibitedRoles) throws JWTClaim.InvalidJWTClaimsException {
        if (isRoleBased()) {
            List<String> roles = new ArrayList<>();
            try {
                // Any JsonException or ClassCastException from this lookup or the casts below is
                // reported as an unsupported or missing role claim.
                JsonValue rolesClaim = jsonPayload.getValue(roleClaimName);
                // A JSON null role claim is accepted and yields an empty role list.
                if (!JsonValue.NULL.equals(rolesClaim)) {
                    if (rolesClaim.getValueType() == JsonValue.ValueType.ARRAY) {
                        JsonArray rolesArray = rolesClaim.asJsonArray();
                        for (JsonValue value : rolesArray) {
                            // Non-string array elements are skipped silently, so ["a", 1] yields
                            // [a].
                            if (value.getValueType() == JsonValue.ValueType.STRING) {
                                roles.add(((JsonString) value).getString());
                            }
                        }
                    } else if (rolesClaim.getValueType() == JsonValue.ValueType.STRING) {
                        // An empty string is accepted as meaning no roles; any non-empty string is
                        // rejected because only arrays are supported.
                        if (!((JsonString) rolesClaim).getString().isEmpty()) {
                            throw new JWTClaim.InvalidJWTClaimsException("JSON Web Token Validation Error: Unsupported Role Claim Format");
                        }
                    } else {
                        throw new JWTClaim.InvalidJWTClaimsException("JSON Web Token Validation Error: Unsupported Role Claim Format");
                    }
                }
                return permissibleRoles(roles, prohibitedRoles);
            } catch (JsonException | ClassCastException e) {
                throw new JWTClaim.InvalidJWTClaimsException("JSON Web Token Validation Error: Unsupported Role Claim Format / Missing Role Claim");
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returns the input itself when it is empty. Otherwise it returns a copy with every occurrence
     * of each built-in prohibited name removed, then every occurrence of each caller-supplied name
     * when that list is non-null. Remaining order and duplicates are kept.
     */
    private List<String> permissibleScopes(List<String> scopes, List<String> prohibitedScopes) {
        if (scopes.isEmpty()) return scopes;

        List<String> modifiedScopeList = new ArrayList<>(scopes);
        modifiedScopeList.removeAll(BUILTIN_PROHIBITED_SCOPES);
        if (prohibitedScopes != null) modifiedScopeList.removeAll(prohibitedScopes);

        return modifiedScopeList;
    }

    /**
     * Filters roles in the same way as permissibleScopes, using the built-in prohibited roles and
     * the caller's list.
     */
    private List<String> permissibleRoles(List<String> roles, List<String> prohibitedRoles) {
        if (roles.isEmpty()) return roles;

        List<String> modifiedRoleList = new ArrayList<>(roles);
        modifiedRoleList.removeAll(BUILTIN_PROHIBITED_ROLES);
        if (prohibitedRoles != null) modifiedRoleList.removeAll(prohibitedRoles);

        return modifiedRoleList;
    }

    /**
     * Creates one JWTClaim per top-level key, carrying the raw JsonValue; the payload is checked
     * for null before its keys are read.
     */
    private static JWTClaim[] toJWTClaims(JsonObject jsonPayload) {
        IllegalArgumentChecker.ifNullThrowIAE(jsonPayload);
        List<JWTClaim> jwtClaims = new ArrayList<>();
        for (String key: jsonPayload.keySet()) {
            jwtClaims.add(new JWTClaim(key, jsonPayload.get(key)));
        }
        return jwtClaims.toArray(new JWTClaim[0]);
    }

    /**
     * True only when a role claim name was supplied; getRoles uses it to decide whether to read
     * the payload at all.
     */
    public boolean isRoleBased() {
        return Objects.nonNull(roleClaimName);
    }

    /**
     * Scope names stripped from every token's scopes, in addition to whatever the caller
     * prohibits.
     */
    private final List<String> BUILTIN_PROHIBITED_SCOPES  = Immutables.lists().list(
            "oracle.dbtools.ords.db-api",
            "oracle.dbtools.ords.db-api.environment",
            "oracle.dbtools.ords.instanceapi.SysAdminPriv",
            "oracle.dbtools.auth.privileges.builtin.Configurations",
            "oracle.dbtools.auth.privileges.builtin.ConsoleAdmin",
            "oracle.dbtools.auth.privileges.builtin.ConsoleOperator",
            "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor",
            "oracle.dbtools.sdw.admin",
            "oracle.dbtools.conf.rest.ConfigurationPrivilege"
    );

    /**
     * Role names stripped from every token's roles, in addition to whatever the caller prohibits.
     */
    private final List<String> BUILTIN_PROHIBITED_ROLES  = Immutables.lists().list(
        "System Administrator",
        "OAuth Client Developer",
        "OAuth2 Admin",
        "OAuth2 Client Application",
        "Schema Administrator",
        "SQL Administrator",
        "OSAdmin",
        "OAuth2 Client Developer",
        "Listener Administrator"
    );
}
