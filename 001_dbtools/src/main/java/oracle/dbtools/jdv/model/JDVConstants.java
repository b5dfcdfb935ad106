/*
 * Declares no members; implementing it adds nothing to a class.
 */
package oracle.dbtools.jdv.model;

public interface JDVConstants {
}
