/*
 * Common base type of the relational undo mementos; it declares no state of its own.
 */
package oracle.dbtools.crest.model.design.undo.relational.memento;

public class Memento {
}
