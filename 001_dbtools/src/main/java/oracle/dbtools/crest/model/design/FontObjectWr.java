package oracle.dbtools.crest.model.design;

/**
 * Declares no members and holds no state.
 */
public class FontObjectWr {
}
