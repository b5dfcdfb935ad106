/*
 * Stores privileges in a map keyed by privilege name; equality and hashing depend only on that
 * map. The nested Builder collects privileges in a name-sorted TreeMap, and build() hands that map
 * to a new set. Privileges given as a name and role strings are turned into Privilege annotation
 * instances through the injected Annotations factory. modify() starts a new Builder from a copy of
 * the current entries.
 */
package oracle.dbtools.auth.privileges;

import com.google.common.collect.Iterables;

import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * A {@link PrivilegeSet} keyed by privilege name, whose {@link #hashCode()}
 * and {@link #equals(Object)} depend only on the privileges held.
 */
class PrivilegeSetImpl implements PrivilegeSet {

  static class Builder implements PrivilegeSet.Builder {

    Builder(final Annotations annotations) {
      this.annotations = annotations;
      // A TreeMap keeps entries ordered by privilege name, which fixes the order toString prints
      // them in.
      privileges = new TreeMap<String, Privilege>();
    }

    /**
     * Copies the entries into the builder's own new map, so later add, remove or clear calls on
     * the builder leave the existing set's map unchanged.
     */
    Builder(final PrivilegeSetImpl existing) {
      this(existing.annotations);
      if (existing.privileges != null) {
        privileges.putAll(existing.privileges);
      }
    }

    @Override
    public Builder add(final Privilege privilege) {
      // Adding a privilege whose name is already present replaces the earlier entry.
      privileges.put(privilege.name(), privilege);
      return this;
    }

    @Override
    public Builder add(final String name, final Iterable<String> roles) {
      return addWithRealm(name, null, roles);
    }

    @Override
    public Builder add(final String name, final String... roles) {
      return addWithRealm(name, null, roles);
    }

    /**
     * Converts the roles to an array with Guava so both public add overloads end in the same
     * varargs path.
     */
    private Builder addWithRealm(final String name, final String realm, final Iterable<String> roles) {
      final String[] rls = Iterables.toArray(roles, String.class);
      return addWithRealm(name, realm, rls);
    }

    private Builder addWithRealm(final String name, final String realm, final String... roles) {
      final Privilege privilege = privilege(name, realm, roles);
      return add(privilege);
    }

    @Override
    public PrivilegeSet build() {
      return new PrivilegeSetImpl(annotations, privileges);
    }

    @Override
    public Builder clear() {
      privileges.clear();
      return this;
    }

    @Override
    public Builder remove(final String name) {
      privileges.remove(name);
      return this;
    }

    /**
     * Builds a Privilege annotation with "name" and "roles" properties; "realm" is set only when
     * it is non-null.
     */
    private Privilege privilege(final String name, final String realm, final String... roles) {
      final Annotations.Builder<Privilege> privilege = annotations.create(Privilege.class).property("name", name)
          .property("roles", roles);
      if (realm != null) {
        privilege.property("realm", realm);
      }
      return privilege.build();
    }

    private final Annotations annotations;
    private final Map<String, Privilege> privileges;

  }

  /**
   * Keeps the given map as it is, without copying it.
   */
  public PrivilegeSetImpl(final Annotations annotations, final Map<String, Privilege> privileges) {
    this.annotations = annotations;
    this.privileges = privileges;
  }

  /**
   * Map.equals compares entries, not map classes, so two sets with the same name-to-privilege
   * pairs are equal.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof PrivilegeSetImpl)) {
      return false;
    }
    final PrivilegeSetImpl other = (PrivilegeSetImpl) obj;
    if (privileges == null) {
      if (other.privileges != null) {
        return false;
      }
    } else if (!privileges.equals(other.privileges)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((privileges == null) ? 0 : privileges.hashCode());
    return result;
  }

  @Override
  public Builder modify() {
    return new Builder(this);
  }

  /**
   * Returns null when no privilege has that name.
   */
  @Override
  public Privilege privilege(final String name) {
    return privileges.get(name);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("PrivilegeSetImpl [privileges=");
    builder.append(privileges);
    builder.append("]");
    return builder.toString();
  }

  /**
   * The annotations factory is used only to copy the set through modify(), and equals and hashCode
   * leave it out.
   */
  private final transient Annotations annotations;

  private final Map<String, Privilege> privileges;

}
