package oracle.dbtools.crest.model;

/**
 * The TSDP policies of a design.
 */
public class TSDPPolicySet extends ModelIDObjectSet {
}
