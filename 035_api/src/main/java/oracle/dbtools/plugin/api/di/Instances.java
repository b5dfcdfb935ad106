/*
 * Holds an insertion-ordered map from type qualifiers to instance providers and answers lookups
 * through a MapLocator that wraps that same map. A Builder fills the map with add, set, remove and
 * merge. build then hands that very map to a new Instances, so the builder and the built object
 * share state, and the Builder's own select sees edits as they happen. modify goes the other way,
 * copying every instance into a fresh Builder. Plain instances are collected in ResolvedInstances
 * lists, while set can store any other InstanceProvider as given.
 */
package oracle.dbtools.plugin.api.di;

import jakarta.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import oracle.dbtools.plugin.api.types.Primitive;
import oracle.dbtools.plugin.api.types.PrimitiveWrapper;
import oracle.dbtools.plugin.api.types.TypeQualifier;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Instances implements InstanceLocator {

  // Shared result of empty(); its map belongs to a builder that is not kept anywhere.
  private static final Instances EMPTY = builder().build();

  // Implements InstanceLocator so bindings can be queried while they are still being assembled.
  public static class Builder implements InstanceLocator {

    /**
     * Wraps the instances map below rather than a copy, so select reflects every later change.
     */
    private final MapLocator delegate;

    /**
     * LinkedHashMap keeps registration order, which is the order that lookups and modify later
     * return instances in.
     */
    private final Map<TypeQualifier<?>, InstanceProvider<?>> instances;

    private Builder() {
      instances = new LinkedHashMap<>();
      delegate = new MapLocator(instances);
    }

    public <T> Builder add(Class<T> service, T instance) {
      return add(TypeQualifier.provides(service), instance);
    }

    /**
     * A null instance is ignored rather than registered. Instances for the same normalized
     * qualifier accumulate: adding A and then B yields one list [A, B].
     */
    public <T> Builder add(TypeQualifier<T> service, T instance) {
      Objects.requireNonNull(service);

      if (instance != null) {
        TypeQualifier<T> normalized = (TypeQualifier<T>) service.normalize();
        InstanceProvider<Object> instances = getInstances(normalized);
        // If the key holds some other kind of provider, such as one stored by set, the service's
        // entry is removed and the add is retried so that a fresh list is created.
        if (instances instanceof ResolvedInstances) {
          ((ResolvedInstances<Object>) instances).add(instance);
        } else {
          remove(service).add(service, instance);
        }
      }

      return this;
    }

    public Instances build() {
      // The map is passed without copying, so further calls on this builder also change the
      // returned Instances.
      Instances instances = new Instances(this.instances);
      return instances;
    }

    public Builder clear() {
      instances.clear();

      return this;
    }

    /**
     * Copies other's entries as they are and shares their provider objects. With overwrite false
     * an existing key wins, otherwise other's entry does. Unlike set, no boxed or unboxed
     * counterpart is removed.
     */
    public Builder merge(Instances other, boolean overwrite) {
      for (Map.Entry<TypeQualifier<?>, InstanceProvider<?>> entry : other.instances.entrySet()) {
        TypeQualifier<Object> service = (TypeQualifier<Object>) entry.getKey();
        InstanceProvider<?> instances = entry.getValue();
        if (overwrite) {
          this.instances.put(service, instances);
        } else {
          this.instances.putIfAbsent(service, instances);
        }
      }

      return this;
    }

    public Builder remove(Class<?> type) {
      return remove(TypeQualifier.provides(type));
    }

    /**
     * When the type is primitive, the same qualifier with its wrapper type is removed too, and a
     * wrapper type also removes its primitive form, so a binding does not linger under the other
     * form.
     */
    public <T> Builder remove(TypeQualifier<T> service) {
      instances.remove(service);

      Class<T> type = service.type();
      Primitive primitive = Primitive.valueOf(type);

      if (primitive.isPrimitive()) {
        TypeQualifier<?> boxed = service.withType(primitive.wrapperType());

        instances.remove(boxed);

      } else {
        PrimitiveWrapper wrapper = PrimitiveWrapper.valueOf(type);
        if (wrapper.isWrapper()) {
          TypeQualifier<?> unboxed = service.withType(wrapper.primitive().type());
          instances.remove(unboxed);
        }
      }

      return this;
    }

    @Override
    public <T> InstanceProvider<T> select(TypeQualifier<T> service) {
      return delegate.select(service);
    }

    public <T> Builder set(Class<T> service, T instance) {
      return set(TypeQualifier.provides(service), instance);
    }

    public Builder set(TypeQualifier<?> service, InstanceProvider<?> provider) {
      // Rejects a deferred provider whose locator is this builder, because it would resolve
      // against the map it is being stored in.
      if (provider instanceof DeferredInstanceProvider && this == ((DeferredInstanceProvider) provider).locator()) {
        throw new DeferredInstanceProviderCycleException((DeferredInstanceProvider) provider);
      }

      // Clears the key and its primitive or wrapper counterpart first. It then stores the provider
      // under the qualifier exactly as given, replacing any earlier instances.
      remove(service);
      instances.put(service, provider);
      return this;
    }

    /**
     * Replaces rather than appends, and a null instance only clears the binding.
     */
    public <T> Builder set(TypeQualifier<T> qualifier, T instance) {
      if (instance == null) {
        return remove(qualifier);
      }

      return remove(qualifier).add(qualifier, instance);
    }

    @Override
    public String toString() {
      return delegate.toString();
    }

    /**
     * Creates and stores an empty list on first use, so add can append to it in place.
     */
    private InstanceProvider<Object> getInstances(TypeQualifier<?> qualifier) {
      InstanceProvider<Object> existing = (InstanceProvider<Object>) instances.get(qualifier);
      if (existing == null) {
        ResolvedInstances<?> empty = ResolvedInstances.empty(qualifier);
        instances.put(qualifier, empty);
        return (InstanceProvider<Object>) empty;
      } else {
        return existing;
      }
    }
  }

  // Pairs one instance with the qualifier it was registered under. get serves both the jakarta
  // Provider contract and the Supplier contract.
  public static class QualifiedInstance<T> implements Provider<T>, Supplier<T> {

    private final T instance;
    private final TypeQualifier<T> qualifier;

    private QualifiedInstance(TypeQualifier<T> qualifier, T instance) {
      this.qualifier = qualifier;
      this.instance = instance;
    }

    @Override
    public T get() {
      return instance;
    }

    public TypeQualifier<T> qualifier() {
      return qualifier;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("QualifiedInstance [qualifier=");
      builder.append(qualifier);
      builder.append(", instance=");
      builder.append(instance);
      builder.append("]");
      return builder.toString();
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  static Instances empty() {
    return EMPTY;
  }

  private final transient MapLocator delegate;

  private final Map<TypeQualifier<?>, InstanceProvider<?>> instances;

  private Instances(Map<TypeQualifier<?>, InstanceProvider<?>> instances) {
    this.instances = instances;
    this.delegate = new MapLocator(instances);
  }

  // The map view is read-only, but the provider objects it exposes are the live ones.
  public Set<Map.Entry<TypeQualifier<?>, InstanceProvider<?>>> entries() {
    return Collections.unmodifiableMap(instances).entrySet();
  }

  public boolean isEmpty() {
    return instances.isEmpty();
  }

  // Every provider is iterated and each instance is re-added one by one. The new builder therefore
  // holds its own ResolvedInstances lists, and later edits to it leave this object unchanged.
  public Builder modify() {
    Builder modified = new Builder();
    for (Map.Entry<TypeQualifier<?>, InstanceProvider<?>> entry : instances.entrySet()) {
      TypeQualifier<Object> qualifier = (TypeQualifier<Object>) entry.getKey();
      InstanceProvider<?> instances = entry.getValue();

      for (Object instance : instances) {
        modified.add(qualifier, instance);
      }
    }
    return modified;
  }

  // Matches on exact class identity, so subtypes and qualifiers for other types are skipped. Each
  // instance keeps the key qualifier it came from, in map order.
  public <T> List<QualifiedInstance<T>> qualifiedInstances(Class<T> type) {
    List<QualifiedInstance<T>> matches = new ArrayList<>();

    for (Map.Entry<TypeQualifier<?>, InstanceProvider<?>> entry : instances.entrySet()) {
      TypeQualifier<?> candidate = entry.getKey();

      if (type == candidate.type()) {
        Iterable<Object> matching = (Iterable<Object>) entry.getValue();
        for (Object match : matching) {
          T cast = (T) match;
          TypeQualifier<T> downcast = (TypeQualifier<T>) candidate;
          QualifiedInstance<T> qualified = new QualifiedInstance<>(downcast, cast);
          matches.add(qualified);
        }
      }
    }

    return matches;
  }

  @Override
  public <T> InstanceProvider<T> select(TypeQualifier<T> service) {
    return delegate.select(service);
  }

  @Override
  public String toString() {
    return delegate.toString();
  }
}
