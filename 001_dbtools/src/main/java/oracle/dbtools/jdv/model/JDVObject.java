package oracle.dbtools.jdv.model;

import java.util.List;
import java.util.Map;

import jakarta.json.JsonValue;
import oracle.dbtools.crest.model.PropertiesObject;
import oracle.dbtools.crest.model.PropertiesObject.CollectionDescriptor;

public class JDVObject implements PropertiesObject {

	public List propsList;
	public Map dataTypes;
	public Map propToJsonMap;

	public void removeProperty(String name) {
	}

	public void initPropertyToJsonMap() {
	}

	public String getProperty(String name) {
		return null;
	}

	public void setProperty(String name, String value) {
	}

	public List<CollectionDescriptor> getCollectionDescriptors() {
		return null;
	}

	public PropertiesObject createObjectForCollection(String name) {
		return null;
	}

	public void addObject(String name, PropertiesObject propertiesObject) {
	}

	public void validate() {
	}

	public String toJSONString(boolean flag) {
		return null;
	}

	public void addJSONValue(String name, JsonValue jsonValue) {
	}

	public PropertiesObject getObjectForProperty(String name) {
		return null;
	}

	public String getPropertyDataType(String name) {
		return null;
	}

	public String getInternalPropertyName(String name) {
		return null;
	}
}
