/*
 * Looks up instance providers in a map it shares with its owner, so each lookup sees the map's
 * current contents.
 */
package oracle.dbtools.plugin.api.di;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.dbtools.plugin.api.types.TypeQualifier;

class MapLocator implements InstanceLocator {

  private final Map<TypeQualifier<?>, InstanceProvider<?>> instances;

  MapLocator(Map<TypeQualifier<?>, InstanceProvider<?>> instances) {
    this.instances = instances;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public <T> InstanceProvider<T> select(TypeQualifier<T> qualifier) {
    TypeQualifier<T> normalized = (TypeQualifier<T>) qualifier.normalize();

    TypeQualifier.MatchingMode qualifierMatchingMode = qualifier.matchingMode();
    if (qualifierMatchingMode == TypeQualifier.MatchingMode.PROVIDER) {
      InstanceProvider<?> unchecked = instances.get(normalized);
      if (unchecked == null) {
        // The empty result keeps the caller's original qualifier rather than the normalized one.
        return ResolvedInstances.empty(qualifier);
      } else {
        InstanceProvider<T> checked = (InstanceProvider<T>) unchecked;
        return checked;
      }

    } else {
      // Each matching provider is iterated now and its instances are flattened into one list in
      // map order. For example, two matching keys holding [a] and [b, c] give [a, b, c], reported
      // with no errors.
      List<T> result = new ArrayList<>();
      for (Map.Entry<TypeQualifier<?>, InstanceProvider<?>> entry : instances.entrySet()) {
        TypeQualifier<?> candidate = entry.getKey();

        if (normalized.matches(candidate)) {
          Iterable<Object> matching = (Iterable<Object>) entry.getValue();

          for (Object match : matching) {
            T cast = (T) match;
            result.add(cast);
          }
        }
      }

      return ResolvedInstances.matches(qualifier, Collections.emptyList(), result);
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    builder.append("{\n");
    for (Map.Entry<TypeQualifier<?>, InstanceProvider<?>> entry : instances.entrySet()) {
      builder.append(entry.getKey());
      builder.append(": ");
      builder.append(entry.getValue());
      builder.append("\n");
    }
    builder.append("}");

    return builder.toString();
  }
}
