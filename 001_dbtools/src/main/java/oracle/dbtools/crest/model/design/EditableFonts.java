/*
 * Declares no members, so implementing it adds no methods.
 */
package oracle.dbtools.crest.model.design;

public interface EditableFonts {
}
