/*
 * Records an ordered, duplicate-free set of dependency injection module classes. The Builder
 * collects classes in first-added order, and build copies them into an unmodifiable set, so the
 * result stays fixed even if the builder is used again.
 */
package oracle.dbtools.plugin.api.di;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class ModuleDependencies {

  public static class Builder {

    /**
     * LinkedHashSet drops repeats, so adding A, B, A keeps [A, B].
     */
    private final Set<Class<? extends DependencyInjectionModule>> dependencies;

    private Builder() {
      dependencies = new LinkedHashSet<>();
    }

    public Builder add(Class<? extends DependencyInjectionModule> module) {
      dependencies.add(module);

      return this;
    }

    @SuppressWarnings("unchecked")
    public Builder add(Class<? extends DependencyInjectionModule>... modules) {
      return add(Arrays.asList(modules));
    }

    public Builder add(Iterable<Class<? extends DependencyInjectionModule>> modules) {
      for (Class<? extends DependencyInjectionModule> module : modules) {
        add(module);
      }

      return this;
    }

    public ModuleDependencies build() {
      return new ModuleDependencies(dependencies);
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  private final Set<Class<? extends DependencyInjectionModule>> dependencies;

  private ModuleDependencies(Set<Class<? extends DependencyInjectionModule>> dependencies) {
    // Copied before wrapping, so later changes made through the builder do not reach this object.
    this.dependencies = Collections.unmodifiableSet(new LinkedHashSet<>(dependencies));
  }

  public Set<Class<? extends DependencyInjectionModule>> dependencies() {
    return dependencies;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof ModuleDependencies)) {
      return false;
    }
    ModuleDependencies other = (ModuleDependencies) obj;
    // Set equality ignores order, so dependencies [A, B] and [B, A] are equal even though they
    // print differently.
    return Objects.equals(dependencies, other.dependencies);
  }

  @Override
  public int hashCode() {
    // Hashes the single set through a one-element array, which stays consistent with equals.
    return Objects.hash(dependencies);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ModuleDependencies [dependencies=");
    builder.append(dependencies);
    builder.append("]");
    return builder.toString();
  }
}
