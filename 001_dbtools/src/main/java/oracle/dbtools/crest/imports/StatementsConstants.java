/*
 * Declares an interface with no constants or methods.
 */
package oracle.dbtools.crest.imports;

public interface StatementsConstants {
}
