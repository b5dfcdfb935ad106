/*
 * Read-only access to an element's attributes by position, by qualified name, or by name without a
 * namespace. The same object also works as a selector of its own and as a Selector over other
 * selectors.
 */
package oracle.dbtools.common.x3p;

import javax.xml.namespace.QName;

import oracle.dbtools.common.util.Selector;

/**
 * The attributes of an element of a templated document, in document order. As a selector it
 * selects the elements and attribute sets holding the same values under the same names.
 */
public interface X3PAttributes extends X3PSelector, Selector<X3PSelector>, Iterable<X3PAttribute> {
	/**
	 * @return the value of the i-th attribute
	 */
	String get(int i);

	/**
	 * @return the value of the attribute, or <code>null</code>
	 */
	String get(QName name);

	/**
	 * @return the value of the attribute without namespace, or <code>null</code>
	 */
	String get(String name);

	int size();
}
