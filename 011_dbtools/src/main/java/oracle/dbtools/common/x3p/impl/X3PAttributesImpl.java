/*
 * An ordered list of name/value attributes, mirrored in a map for lookup by name, that also acts
 * as a selector. apply accepts an element or another attribute set only if every attribute held
 * here has an equal value there under the same name. Extra attributes on the candidate are
 * ignored. equals and hashCode compare values by position and ignore names. add keeps the list and
 * the map in step; for a repeated name both entries stay in the list, but the map keeps the last
 * value.
 */
package oracle.dbtools.common.x3p.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.dbtools.common.x3p.X3PAttribute;
import oracle.dbtools.common.x3p.X3PAttributes;
import oracle.dbtools.common.x3p.X3PElement;
import oracle.dbtools.common.x3p.X3PSelector;

/**
 * a collection of attribute values obtained by parsing a templated document
 */

class X3PAttributesImpl implements X3PAttributes {

  /**
   * An element is tested through its attributes; any other kind of selector never matches.
   */
  @Override
  public Boolean apply(X3PSelector x) {
    if (x instanceof X3PElement) {
      return matches(((X3PElement) x).getAttrs());
    }
    
    if (x instanceof X3PAttributes) {
      return matches(X3PAttributes.class.cast(x));
    }
    
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    
    if (obj == null) {
      return false;
    }
    
    if (!(obj instanceof X3PAttributes)) {
      return false;
    }
    
    X3PAttributes other = (X3PAttributes) obj;
    
    if (size() != other.size()) {
      return false;
    }
    
    // Names are not compared, so [a=1] equals [b=1].
    for (int i = 0; i < size(); i++) {
      if (!get(i).equals(other.get(i))) {
        return false;
      }
    }
    
    return true;
  }

  @Override
  public String get(int i) {
    return attributes.get(i).getValue();
  }

  @Override
  public String get(QName name) {
    // Returns the last value added under that name, or null if there is none.
    return byName.get(name);
  }

  @Override
  public String get(String name) {
    // The QName built here has no namespace or prefix, so it finds only unqualified attributes.
    return byName.get(new QName(name));
  }

  /**
   * Hashes only the values by position, matching the value-only equals.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    for (int i = 0; i < size(); i++) {
      String value = get(i);
      result = prime * result + ((value == null) ? 0 : value.hashCode());
    }
    return result;
  }

  @Override
  public Iterator<X3PAttribute> iterator() {
    return attributes.iterator();
  }

  @Override
  public int size() {
    return attributes.size();
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    
    b.append('[');
    
    for (X3PAttribute a : this) {
      QName name = a.getName();
      
      if (name.getPrefix().isEmpty()) {
        b.append(name.getLocalPart());
      } else {
        b.append(name.getPrefix());
        b.append(':');
        b.append(name.getLocalPart());
      }
      
      b.append('=');
      
      b.append(a.getValue());
      
      // The separator is also appended after the last attribute, giving, for example, "[a=1, b=2,
      // ]".
      b.append(", ");
    }
    
    b.append(']');
    
    return b.toString();
    
  }

  void add(QName name, String value) {
    X3PAttributeImpl a = new X3PAttributeImpl(name, value);
    add(a);
  }
  
  void add(String name, String value) {
    add(new QName(name), value);
  }
  
  void add(X3PAttribute attribute) {
    attributes.add(attribute);
    
    byName.put(attribute.getName(), attribute.getValue());
  }
  
  private Boolean matches(X3PAttributes others) {
    // A pattern with no attributes matches anything, even a null candidate.
    if (attributes == null || attributes.size() == 0) {
      return true;
    }
    
    if (others == null) {
      return false;
    }
    
    for (X3PAttribute a : attributes) {
      String thiz = a.getValue();
      String other = others.get(a.getName());
      
      // For example, the pattern {class=x} matches an element with class=x and id=y, but not one
      // whose class attribute is missing, since other is then null.
      if (!thiz.equals(other)) {
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Insertion order is kept; iterator, get(int), equals and hashCode depend on it.
   */
  private final List<X3PAttribute> attributes = new ArrayList<X3PAttribute>();
  private final Map<QName,String> byName = new HashMap<QName,String>();
    
}
