package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.storage.OwnedObject;
import oracle.dbtools.crest.model.design.storage.StorageObject;

public interface OwnedObjectOracle extends OwnedObject {

	StorageObject getUser();

	SchemaObject getSchemaObject();
}
