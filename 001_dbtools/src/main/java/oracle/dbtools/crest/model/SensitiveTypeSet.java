package oracle.dbtools.crest.model;

/**
 * The sensitive types of a design.
 */
public class SensitiveTypeSet extends ModelIDObjectSet {
}
