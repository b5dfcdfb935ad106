package oracle.dbtools.crest.model;

/**
 * The TSDP sub-policies of a design, whatever policy they belong to.
 */
public class TSDPSubPolicySet extends ModelIDObjectSet {
}
