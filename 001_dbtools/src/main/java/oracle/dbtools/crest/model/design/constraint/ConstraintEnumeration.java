/*
 * Another constraint kind that adds nothing to AbstractConstraint.
 */
package oracle.dbtools.crest.model.design.constraint;

public class ConstraintEnumeration extends AbstractConstraint {
}
