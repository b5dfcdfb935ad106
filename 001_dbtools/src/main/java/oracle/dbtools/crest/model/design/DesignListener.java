package oracle.dbtools.crest.model.design;

/**
 * Told when a design changes.
 */
public interface DesignListener {
}
