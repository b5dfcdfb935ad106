/*
 * One attribute: its qualified name and its value.
 */
package oracle.dbtools.common.x3p;

import javax.xml.namespace.QName;

/**
 * An attribute of an element of a templated document.
 */
public interface X3PAttribute {
	QName getName();

	String getValue();
}
