package oracle.dbtools.jdv.model;

import java.util.List;

import jakarta.json.JsonValue;
import oracle.dbtools.crest.model.PropertiesObject;
import oracle.dbtools.crest.model.PropertiesObject.CollectionDescriptor;

public class JDVView implements PropertiesObject {

	private JDVElement definition;
	private String commentInRDBMS;
	private JDVElement parsedRoot;

	public void setProperty(String name, String value) {
	}

	public void validate() {
	}

	public void propsToVars() {
	}

	public String getStatus() {
		return null;
	}

	public Object getJson_column_name() {
		return null;
	}

	public void setDefinition(JDVElement definition) {
		this.definition = definition;
	}

	public JDVElement getDefinition() {
		return definition;
	}

	public String getView_owner() {
		return null;
	}

	public String getView_name() {
		return null;
	}

	public void setCommentInRDBMS(String commentInRDBMS) {
		this.commentInRDBMS = commentInRDBMS;
	}

	public void setParsedRoot(JDVElement parsedRoot) {
		this.parsedRoot = parsedRoot;
	}

	public void removeProperty(String name) {
	}

	public String getJson_schema() {
		return null;
	}

	public Object toJSONString(boolean flag) {
		return null;
	}

	public void applyViewOwnerToTables() {
	}

	public boolean hasCommentInRdbmsDefined() {
		return false;
	}

	public String getEditionable() {
		return null;
	}

	public String getCommentInRDBMS() {
		return commentInRDBMS;
	}

	public List<CollectionDescriptor> getCollectionDescriptors() {
		return null;
	}

	public void addJSONValue(String name, JsonValue jsonValue) {
	}

	public void addObject(String name, PropertiesObject propertiesObject) {
	}

	public PropertiesObject createObjectForCollection(String name) {
		return null;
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
