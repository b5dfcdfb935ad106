/*
 * An empty type with no fields or methods.
 */
package oracle.dbtools.crest.model.design.relational;

public class ImpliedForeignKey {
}
