/*
 * An X3PAttribute that holds its name and value in final fields. The name must not be null, but
 * the value may be null. Equality goes by name and value.
 */
package oracle.dbtools.common.x3p.impl;

import java.util.Objects;

import javax.xml.namespace.QName;

import oracle.dbtools.common.x3p.X3PAttribute;

final class X3PAttributeImpl implements X3PAttribute {
	private final QName name;
	private final String value;

	X3PAttributeImpl(QName name, String value) {
		this.name = Objects.requireNonNull(name);
		this.value = value;
	}

	@Override
	public QName getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof X3PAttribute)) {
			return false;
		}
		X3PAttribute other = (X3PAttribute) obj;
		// Compares through the interface getters, so an instance can equal another X3PAttribute
		// implementation; Objects.equals lets two null values match.
		return name.equals(other.getName()) && Objects.equals(value, other.getValue());
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
