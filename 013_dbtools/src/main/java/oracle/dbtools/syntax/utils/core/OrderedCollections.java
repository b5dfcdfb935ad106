/*
 * Builds an unmodifiable, insertion-ordered map from alternating keys and values, checking only
 * that their count is even.
 */
package oracle.dbtools.syntax.utils.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates collections that keep the order their elements were given in.
 */
final class OrderedCollections {

    private OrderedCollections() {
    }

    /**
     * @param keysAndValues the first key, its value, the second key, its value...
     * @return an unmodifiable map iterating in the given order
     * @throws IllegalArgumentException when a key has no value
     */
    @SuppressWarnings("unchecked")
    static <K, V> Map<K, V> mapOf(Object... keysAndValues) {
        // An odd count such as (a, 1, b) is refused before any entry is put.
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("A key has no value");
        }
        Map<K, V> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // The casts are unchecked, so a wrong type fails later where the entry is read, not
            // here. A repeated key keeps its first position but takes the later value.
            map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return Collections.unmodifiableMap(map);
    }
}
