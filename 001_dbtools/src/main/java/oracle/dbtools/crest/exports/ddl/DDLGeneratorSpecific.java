/*
 * Adds a String overload of setLabel that stores the label through the base class.
 */
package oracle.dbtools.crest.exports.ddl;

/**
 * The DDL generator of a kind of database (or of a kind of statements, e.g. the drops).
 */
public class DDLGeneratorSpecific extends DDLGenerator {

	public void setLabel(String label) {
		super.setLabel(label);
	}
}
