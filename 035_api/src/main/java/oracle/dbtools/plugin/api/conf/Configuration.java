/*
 * Read-only named settings: get returns null for an absent name, which the two-argument get turns
 * into the default, and isEmpty is true when propertyNames yields nothing.
 */
package oracle.dbtools.plugin.api.conf;

public interface Configuration {

  @Override
  boolean equals(Object obj);

  String get(String name);

  default String get(String name, String defaultValue) {
    String value = get(name);

    if (value == null) {
      return defaultValue;
    } else {
      return value;
    }
  }

  String getPassword(String name);

  @Override
  int hashCode();

  Iterable<String> propertyNames();

  default boolean isEmpty() {
    return !propertyNames().iterator().hasNext();
  }
}
