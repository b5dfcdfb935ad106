/*
 * A constraint kind that adds nothing to AbstractConstraint.
 */
package oracle.dbtools.crest.model.design.constraint;

public class CheckConstraint extends AbstractConstraint {
}
