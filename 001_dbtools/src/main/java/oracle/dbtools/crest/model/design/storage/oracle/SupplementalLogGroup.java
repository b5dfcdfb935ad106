/*
 * Declares a public class with no fields, methods or supertype beyond Object.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

public class SupplementalLogGroup {
}
