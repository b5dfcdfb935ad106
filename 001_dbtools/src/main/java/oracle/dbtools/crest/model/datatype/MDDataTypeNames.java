package oracle.dbtools.crest.model.datatype;

/**
 * Names of the model data types.
 */
public interface MDDataTypeNames {
}
