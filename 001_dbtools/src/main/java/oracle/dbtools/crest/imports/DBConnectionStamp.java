/*
 * Declares a class with no fields or methods of its own.
 */
package oracle.dbtools.crest.imports;

public class DBConnectionStamp {
}
