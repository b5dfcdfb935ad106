package oracle.dbtools.crest.model.design;

/**
 * Told when a design part changes.
 */
public interface DesignPartListener {
}
