package oracle.dbtools.rest.swagger;

import jakarta.json.JsonObject;

import oracle.dbtools.rest.model.RestModule;

/**
 * Reads a REST service description document as a resource module.
 */
public interface RestParser {

	/**
	 * @param root the document
	 * @return the module it describes, or null when the document's version is not supported
	 */
	RestModule read(JsonObject root);
}
