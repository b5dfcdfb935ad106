/*
 * A JAXB adapter that writes text unchanged and, when reading, strips leading and trailing
 * whitespace.
 */
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Trims the whitespace around element text, such as the indentation around handler source, when an
 * XML resource module is read. Text is written as it is.
 */
class XMLElementWhitespaceTrimmer extends XmlAdapter<String, String> {

	@Override
	public String marshal(String value) {
		return value;
	}

	@Override
	public String unmarshal(String value) {
		// A null value passes through as null.
		return value == null ? null : value.trim();
	}
}
