/*
 * Builds role-based principals on RoleBasedPrincipalImpl, turns an authentication result into one,
 * and converts a principal to and from a JSON object of the form {"user":name,"roles":[...]}.
 * toString and fromString use the same two keys, so either can read what the other writes; that
 * text keeps the name and roles but not the party type, identity domain, mappings or resolver.
 */
package oracle.dbtools.auth;

import jakarta.inject.Inject;
import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.security.Principal;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Provides {@link RoleBasedPrincipal}s built on {@link RoleBasedPrincipalImpl}.
 */
@Provides
public class RoleBasedPrincipalsProvider implements RoleBasedPrincipals {

    private static final String USER = "user";
    private static final String ROLES = "roles";

    @Inject
    public RoleBasedPrincipalsProvider() {
    }

    @Override
    public RoleBasedPrincipal.Builder builder(String name) {
        return new RoleBasedPrincipalImpl.Builder(name);
    }

    @Override
    public RoleBasedPrincipal fromString(String text) {
        try (JsonReader reader = Json.createReader(new StringReader(text))) {
            final JsonObject json = reader.readObject();
            // getString throws when user is missing or not a string, and the cast below throws for
            // a role that is not a string; roles itself may be absent, which gives a principal
            // with no roles.
            final RoleBasedPrincipal.Builder builder = builder(json.getString(USER));
            final JsonArray roles = json.getJsonArray(ROLES);
            if (roles != null) {
                for (JsonValue role : roles) {
                    builder.add(((JsonString) role).getString());
                }
            }
            return builder.build();
        }
    }

    @Override
    public RoleBasedPrincipal principal(AuthenticationResult result) {
        RoleBasedPrincipal existing = null;
        for (Principal principal : result) {
            // Only a role-based principal whose name equals the result's name is reused: a result
            // named alice that carries a role principal named bob starts a fresh builder for
            // alice.
            if (principal instanceof RoleBasedPrincipal && principal.getName().equals(result.name())) {
                existing = (RoleBasedPrincipal) principal;
                break;
            }
        }
        // Starting from a principal of the result keeps its role mappings and resolver.
        final RoleBasedPrincipal.Builder builder = existing == null ? builder(result.name()) : existing.modify();
        return builder.partyType(result.getAuthenticationPartyType())
                .identityDomain(result.identityDomain())
                .add(result.roles())
                .build();
    }

    @Override
    public String toString(RoleBasedPrincipal principal) {
        final JsonArrayBuilder roles = Json.createArrayBuilder();
        // A principal that is not a HasRolesPrincipal is written with an empty roles array, since
        // RoleBasedPrincipal itself offers only isUserInRole and cannot list its roles.
        if (principal instanceof HasRolesPrincipal) {
            for (String role : ((HasRolesPrincipal) principal).roles()) {
                roles.add(role);
            }
        }
        return Json.createObjectBuilder().add(USER, principal.getName()).add(ROLES, roles).build().toString();
    }
}
