/*
 * Adds a label and a description to the name, roles and challenges that PrivilegeConstraintImpl
 * keeps. Both are stored exactly as given, nothing here checks them for null, and they are read
 * back only through label() and description().
 */
package oracle.dbtools.auth.privileges;

import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * A privilege constraint that end users are asked to approve, so it carries a label and a
 * description to show them.
 */
public class EndUserAuthorizationConstraintImpl extends PrivilegeConstraintImpl {

    private final Translatable label;
    private final Translatable description;

    public EndUserAuthorizationConstraintImpl(final String name, final Iterable<String> roles, final Translatable label,
            final Translatable description, final AuthenticationChallenge... challenges) {
        super(name, roles, challenges);
        this.label = label;
        this.description = description;
    }

    public Translatable description() {
        return description;
    }

    public Translatable label() {
        return label;
    }
}
