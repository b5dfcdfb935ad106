/*
 * An element's qualified name and its attributes; the element is also usable as a selector.
 */
package oracle.dbtools.common.x3p;

import javax.xml.namespace.QName;

/**
 * An element of a templated document.
 */
public interface X3PElement extends X3PSelector {
	QName getName();

	/**
	 * @return the attributes of the element
	 */
	X3PAttributes getAttrs();
}
