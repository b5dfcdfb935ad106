/*
 * Contract for physical objects owned by a schema user: getUser gives the owner as a storage
 * object, and getSchemaObject gives the relational object.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * An object of an Oracle physical model that a user (schema) owns.
 */
public interface OwnedObjectOracle {

	StorageObject getUser();

	SchemaObject getSchemaObject();
}
