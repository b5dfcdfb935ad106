/*
 * Checks an AutoApiSpec and returns its error messages, which is an empty list when it passes: the
 * alias must start with a letter followed by letters, digits or underscores, and roles may not be
 * combined with a scope.
 */
package oracle.dbtools.ocs.configuration.validator;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.ocs.configuration.AutoApiSpec;

public class AutoAPISpecValidator implements ConfigValidator<AutoApiSpec> {
    @Override
    public List<String> validate(AutoApiSpec config) {
        List<String> errors = new ArrayList<>();
        CommonValidationHelper.validateAlphaNumericUnderscore(errors, "alias", config.getAlias());
        // security schemes are read but not validated
        config.getSecuritySchemes();

        // isEmpty treats a null roles list like an empty one, so only a non-empty roles list
        // conflicts with a scope.
        if(!isEmpty(config.getRoles()) && config.getScope() != null) {
            errors.add("Roles and Scope cannot be present at the same time");
        }

        return errors;
    }
}
