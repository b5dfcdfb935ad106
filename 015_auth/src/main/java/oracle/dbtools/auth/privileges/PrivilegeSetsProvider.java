/*
 * Serves PrivilegeSets through dependency injection: each builder() call returns a new
 * PrivilegeSetImpl.Builder, and every builder shares the one Annotations instance injected into
 * the constructor.
 */
package oracle.dbtools.auth.privileges;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.PrivilegeSets;

/**
 * Provides {@link PrivilegeSet} builders backed by {@link PrivilegeSetImpl}.
 */
@Provides
public class PrivilegeSetsProvider implements PrivilegeSets {

    private final Annotations annotations;

    @Inject
    public PrivilegeSetsProvider(Annotations annotations) {
        this.annotations = annotations;
    }

    @Override
    public PrivilegeSet.Builder builder() {
        return new PrivilegeSetImpl.Builder(annotations);
    }
}
