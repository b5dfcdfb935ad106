package oracle.dbtools.crest.model.metadata;

/**
 * Drives the transformers that turn model objects into their XML form and back.
 */
public class MDTransformationManager {
}
