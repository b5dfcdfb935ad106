package oracle.dbtools.crest.model.design;

/**
 * A change of a design, handed to its listeners.
 */
public class DesignEvent {
}
