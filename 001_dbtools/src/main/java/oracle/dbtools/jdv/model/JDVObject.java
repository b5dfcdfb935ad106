/*
 * Stores properties in an insertion-ordered string map and serialises them by hand into JSON text.
 * Subclasses fill three inherited collections through the init hooks, and these steer the output.
 * propsList sets which names come first and appear even when unset; dataTypes marks values written
 * raw; propToJsonMap renames keys. Collections and object-valued properties are added through
 * getCollectionDescriptors and appendObjects.
 */
package oracle.dbtools.jdv.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.json.JsonValue;
import oracle.dbtools.crest.model.PropertiesObject;
import oracle.dbtools.crest.util.string.StringUtilities;

/**
 * The base of the duality-view objects: named string properties, with the known property names in
 * order (propsList), their data types and their JSON names, read from JSON through
 * JSONToPropertiesObject and written back by toJSONString.
 */
public class JDVObject implements PropertiesObject {

	/** The data type of a property whose value is JSON text, written to JSON as it is. */
	static final String JSON = "JSON";

	/**
	 * A LinkedHashMap, so properties outside propsList are written in the order they were first
	 * set.
	 */
	private final Map<String, String> properties = new LinkedHashMap<>();
	public List propsList = new ArrayList();
	public Map dataTypes = new HashMap();
	public Map propToJsonMap = new HashMap();

	/**
	 * The hooks run from this constructor. The three collections already exist because field
	 * initialisers run before the constructor body. Fields declared in a subclass are not yet set,
	 * so overrides may only use these inherited collections.
	 */
	public JDVObject() {
		initPropsList();
		initDataTypes();
		initPropertyToJsonMap();
	}

	public void initPropsList() {
	}

	public void initDataTypes() {
	}

	public void initPropertyToJsonMap() {
	}

	public void removeProperty(String name) {
		properties.remove(name);
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	/** A null value removes the property. */
	public void setProperty(String name, String value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	public List<CollectionDescriptor> getCollectionDescriptors() {
		return Collections.emptyList();
	}

	public PropertiesObject createObjectForCollection(String name) {
		return null;
	}

	public void addObject(String name, PropertiesObject propertiesObject) {
	}

	public void validate() {
	}

	/**
	 * The properties as a JSON object under their JSON names, the known ones first; a known
	 * property that is not set is written as null unless nulls are excluded. Then the collections
	 * and the object properties.
	 */
	public String toJSONString(boolean excludeNulls) {
		StringBuilder sb = new StringBuilder("{");
		// propsList names come first and cannot repeat; other set properties follow in insertion
		// order. E.g. propsList [A, B] with set properties C and A gives A, B, C, and B is written
		// as null unless excludeNulls.
		Set<String> names = new LinkedHashSet<>(propsList);
		names.addAll(properties.keySet());
		for (String name : names) {
			String value = getProperty(name);
			if (value == null && excludeNulls) {
				continue;
			}
			appendKey(sb, name);
			if (value == null) {
				sb.append("null");
			} else if (JSON.equals(getPropertyDataType(name))) {
				// Values typed JSON are inserted unquoted, so they must already be valid JSON
				// text.
				sb.append(value);
			} else {
				sb.append('"').append(StringUtilities.encodeAttributeValueJSON(value)).append('"');
			}
		}
		for (CollectionDescriptor cd : getCollectionDescriptors()) {
			appendKey(sb, cd.name);
			sb.append('[');
			String sep = "";
			for (PropertiesObject item : cd.coll.get()) {
				// Each collection item must be a JDVObject; it is written recursively with the
				// same null rule.
				sb.append(sep).append(((JDVObject) item).toJSONString(excludeNulls));
				sep = ",";
			}
			sb.append(']');
		}
		appendObjects(sb, excludeNulls);
		return sb.append('}').toString();
	}

	/** Appends the properties that hold an object; none here. */
	void appendObjects(StringBuilder sb, boolean excludeNulls) {
	}

	void appendKey(StringBuilder sb, String name) {
		// The builder holds only "{" before the first key, so length 1 means no comma; every later
		// key is preceded by one.
		if (sb.length() > 1) {
			sb.append(',');
		}
		Object key = propToJsonMap.get(name);
		// A name without a JSON mapping is written as it is.
		sb.append('"').append(StringUtilities.encodeAttributeValueJSON(key == null ? name : key.toString())).append("\":");
	}

	public void addJSONValue(String name, JsonValue jsonValue) {
	}

	public PropertiesObject getObjectForProperty(String name) {
		return null;
	}

	public String getPropertyDataType(String name) {
		return (String) dataTypes.get(name);
	}

	/** The property whose JSON name is the key, or null when the key is not one. */
	public String getInternalPropertyName(String name) {
		// A linear search over the mapped JSON names; a property without a mapping is never found
		// here.
		for (Object e : propToJsonMap.entrySet()) {
			Map.Entry entry = (Map.Entry) e;
			if (entry.getValue().equals(name)) {
				return (String) entry.getKey();
			}
		}
		return null;
	}
}
