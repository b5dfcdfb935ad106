/*
 * Holds three immutable XML serializer settings: a set of element QNames named cdataElements, an
 * indent amount and an emitDecl flag. Instances are created only by the nested Builder, which
 * gathers the names in an immutable-set builder and copies them out in build(). modify() goes the
 * other way and seeds a fresh Builder from an existing instance. Equality accepts any
 * XMLSerializerOptions implementation and compares the three values through its accessors, and
 * hashCode hashes the same three values.
 */
package oracle.dbtools.common.xml;

import java.util.Arrays;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.objects.ImmutableBean;

class XMLSerializerOptionsImpl implements XMLSerializerOptions, ImmutableBean {

  @Override
  public Set<QName> cdataElements() {
    return cdataElements;
  }

  @Override
  public boolean emitDecl() {
    return emitDecl;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    // The check is against the interface and not this class, so another implementation with the
    // same three values compares equal.
    if (!(obj instanceof XMLSerializerOptions)) {
      return false;
    }

    XMLSerializerOptions other = (XMLSerializerOptions) obj;

    if (!_equals(this.cdataElements, other.cdataElements())) {
      return false;
    }

    // indent and emitDecl are autoboxed here, so _equals compares an Integer and a Boolean by
    // value.
    if (!_equals(this.indent, other.indent())) {
      return false;
    }

    if (!_equals(this.emitDecl, other.emitDecl())) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode combines the values in the same order that equals compares them, so equal
    // instances give equal hashes.
    return _hashCode(this.cdataElements, this.indent, this.emitDecl);
  }

  @Override
  public int indent() {
    return indent;
  }

  @Override
  public Builder modify() {
    // Returns a new Builder preloaded with this instance's values; calls on it never change this
    // immutable instance.
    return builder(this);
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("XMLSerializerOptionsImpl [");
    builder.append("cdataElements=");
    builder.append(this.cdataElements);
    builder.append("indent=");
    builder.append(this.indent);
    builder.append("emitDecl=");
    builder.append(this.emitDecl);
    builder.append("]");
    return builder.toString();
  }

  static Builder builder() {
    return new Builder();
  }

  static Builder builder(XMLSerializerOptions existing) {
    return new Builder(existing);
  }

  /**
   * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
   */
  private static boolean _equals(Object obj1, Object obj2) {
    if (null == obj1) {
      return null == obj2;
    }

    return obj1.equals(obj2);
  }

  private static int _hashCode(Object... values) {
    return Arrays.hashCode(values);
  }

  static class Builder implements XMLSerializerOptions.Builder {
    @Override
    public XMLSerializerOptions build() {
      // The collected names are frozen into the set that the new instance holds, while indent and
      // emitDecl are copied by value.
      return new XMLSerializerOptionsImpl(cdataElements.build(), this.indent, this.emitDecl);
    }

    @Override
    public Builder cdata(QName... elements) {
      // Each call adds to the names already collected, so cdata(a) followed by cdata(b) keeps both
      // a and b.
      for (QName element : elements) {
        cdataElements.add(element);
      }

      return this;
    }

    @Override
    public Builder emitDecl(boolean emitDecl) {
      this.emitDecl = emitDecl;
      return this;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }

      if (obj == null) {
        return false;
      }

      if (!(obj instanceof XMLSerializerOptions)) {
        return false;
      }

      XMLSerializerOptions other = (XMLSerializerOptions) obj;

      if (!_equals(this.cdataElements, other.cdataElements())) {
        return false;
      }

      if (!_equals(this.indent, other.indent())) {
        return false;
      }

      if (!_equals(this.emitDecl, other.emitDecl())) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      return _hashCode(this.cdataElements, this.indent, this.emitDecl);
    }

    @Override
    public Builder indent(int indent) {
      this.indent = indent;
      return this;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("XMLSerializerOptionsImpl [");
      builder.append("cdataElements=");
      builder.append(this.cdataElements);
      builder.append("indent=");
      builder.append(this.indent);
      builder.append("emitDecl=");
      builder.append(this.emitDecl);
      builder.append("]");
      return builder.toString();
    }

    Builder() {}

    Builder(XMLSerializerOptions existing) {
      this();
      // Seeds the set builder with the existing names, so a later cdata call extends the copied
      // set rather than replacing it.
      this.cdataElements.add(existing.cdataElements());
      this.indent = existing.indent();
      this.emitDecl = existing.emitDecl();
    }

    /**
     * The field initializer runs before the constructor bodies, so the copy constructor finds this
     * builder ready to receive names.
     */
    private final ImmutableSet.Builder<QName> cdataElements = Immutables.sets().builder();

    /**
     * Defaults to false, and indent to 0, when builder() is used without calling the setters.
     */
    private boolean emitDecl;

    private int indent;
  }

  /**
   * Private, so Builder.build is the only way to create an instance.
   */
  private XMLSerializerOptionsImpl(Set<QName> cdataElements, int indent, boolean emitDecl) {
    this.cdataElements = cdataElements;
    this.indent = indent;
    this.emitDecl = emitDecl;
  }

  private final Set<QName> cdataElements;

  private final boolean emitDecl;

  private final int indent;

  static class Dependencies {

  }
}
