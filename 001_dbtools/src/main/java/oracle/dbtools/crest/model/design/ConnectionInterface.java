/*
 * Declares a marker interface with no members.
 */
package oracle.dbtools.crest.model.design;

public interface ConnectionInterface {
}
