/*
 * Contract for objects filled from JSON. A loader maps each JSON key to an internal property name
 * and stores values with setProperty or addJSONValue. It gets child objects through
 * getObjectForProperty or createObjectForCollection and attaches the latter with addObject. The
 * documented order then runs propsToVars and validate only after every property is loaded.
 */
package oracle.dbtools.crest.model;

import jakarta.json.JsonValue;

import java.util.List;
import java.util.function.Supplier;

/**
 * An object whose state is a set of named string properties, loaded from and written to JSON
 * (see oracle.dbtools.crest.model.scheduling.JSONToPropertiesObject).
 */
public interface PropertiesObject {

	/**
	 * Implemented by objects that keep fields beside their property map: propsToVars copies the
	 * properties into the fields once all are loaded.
	 */
	interface PropsVarsSynch {
		/**
		 * Runs after all properties are set, so the fields receive final values rather than
		 * partial ones.
		 */
		void propsToVars();
	}

	/**
	 * A named collection of child objects of a properties object.
	 */
	class CollectionDescriptor {
		public String name;
		/**
		 * A supplier rather than a list, so the current child list is fetched each time it is
		 * read.
		 */
		public Supplier<? extends List<? extends PropertiesObject>> coll;
	}

	/** The internal property name for a JSON key, or null when the key is not mapped. */
	String getInternalPropertyName(String jsonKey);

	/** The data type of a property, or null when it has none. */
	String getPropertyDataType(String name);

	void setProperty(String name, String value);

	/** The child object held under a property whose data type is "PropertiesObject", or null. */
	PropertiesObject getObjectForProperty(String name);

	/** A new child object for the named collection, or null when the collection takes none. */
	PropertiesObject createObjectForCollection(String collName);

	void addObject(String collName, PropertiesObject obj);

	/** Adds a raw (non-object) JSON element of an array property. */
	void addJSONValue(String name, JsonValue value);

	List<CollectionDescriptor> getCollectionDescriptors();

	/** Checks and completes the properties once they are all loaded. */
	void validate();
}
