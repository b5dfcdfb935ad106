/*
 * Settings for XML output made through a builder. builder() starts from the defaults and modify()
 * starts from existing options. cdata adds element names, emitDecl and indent set their values,
 * and build() returns the options.
 */
package oracle.dbtools.common.xml;

import java.util.Set;

import javax.xml.namespace.QName;

/**
 * How an XML document is written: the elements whose text goes in CDATA sections, the indent, and
 * whether the XML declaration is written.
 */
public interface XMLSerializerOptions {

	/**
	 * @return the elements whose text is written as CDATA
	 */
	Set<QName> cdataElements();

	/**
	 * @return true if the XML declaration is written
	 */
	boolean emitDecl();

	/**
	 * @return the number of spaces per level of indentation, 0 for none
	 */
	int indent();

	/**
	 * @return a builder starting from these options
	 */
	Builder modify();

	/**
	 * @return a builder of the default options: no CDATA elements, no indent, no declaration
	 */
	static Builder builder() {
		return XMLSerializerOptionsImpl.builder();
	}

	/**
	 * Builds {@link XMLSerializerOptions}.
	 */
	interface Builder {
		/**
		 * Ends a chain of the setter calls below and yields the options they set.
		 */
		XMLSerializerOptions build();

		/**
		 * Adds elements whose text is written as CDATA.
		 */
		Builder cdata(QName... elements);

		Builder emitDecl(boolean emitDecl);

		Builder indent(int indent);
	}
}
