package oracle.dbtools.crest.swingui.search;

/**
 * The diagram's searchable: only what the model calls of it; no drawing is done here.
 */
public interface Searchable {
}
