package oracle.dbtools.crest.model.metadata;

/**
 * Names used in the XML form of the model metadata.
 */
public interface MDXMLConstants {
}
