/*
 * Declares no members.
 */
package oracle.dbtools.crest.model.design.logical;

public class LogicalDesignEstimates {
}
