/*
 * Both methods take the property name, so one implementer can resolve each ID-valued property in
 * its own way.
 */
package oracle.dbtools.crest.model.metadata;

/**
 * Implemented by objects whose properties refer to other objects by ID: turns a stored ID into
 * the object it names and back.
 */
public interface ID_ObjectPropertyTranslator {

	Object translateIdToObject(String propertyName, String id);

	String translateObjectToID(String propertyName, Object object);
}
