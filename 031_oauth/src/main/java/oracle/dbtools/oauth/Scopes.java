/*
 * Makes scopes for its injection consumers. Each scope is a ThreeLeggedScope, whose constructor is
 * package-private, so this factory is how code in other packages gets one.
 */
package oracle.dbtools.oauth;

import jakarta.inject.Inject;

import java.math.BigDecimal;
import java.util.List;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Factory of {@link Scope}s.
 */
@Provides
public class Scopes {

    @Inject
    Scopes() {
    }

    /**
     * @param id          the privilege id
     * @param name        the privilege name
     * @param roles       the roles any of which lets a user grant the scope
     * @param label       what the user is shown as the scope's title
     * @param description what the user is shown of the scope
     * @return a scope the end user can be asked to approve
     */
    public Scope scope(BigDecimal id, String name, List<String> roles, String label, String description) {
        // The roles are copied with List.copyOf, so a null list or a null role throws
        // NullPointerException here.
        return new ThreeLeggedScope(id, name, roles, label, description);
    }
}
