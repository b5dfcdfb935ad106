/*
 * A one-method check that callers use to accept or refuse a proposed name.
 */
package oracle.dbtools.crest.model;

/** Tells whether a name is valid for the objects it names. */
public interface NameValidator {

	boolean isValidName(String name);
}
