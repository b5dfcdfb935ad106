/*
 * Contract for validators, where validate returns messages for a config and isEmpty treats null as
 * empty.
 */
package oracle.dbtools.ocs.configuration.validator;

import java.util.Collection;
import java.util.List;

public interface ConfigValidator<T> {
    List<String> validate(T config);

    default boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
