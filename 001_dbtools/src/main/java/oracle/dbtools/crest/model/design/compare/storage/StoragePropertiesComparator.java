package oracle.dbtools.crest.model.design.compare.storage;

import oracle.dbtools.crest.model.metadata.ClassDescription;
import oracle.dbtools.crest.model.design.compare.storage.oracle.StorageTemplateComparator;
import java.util.List;

import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.metadata.ClassDescription.PropertyDescription;

/**
 * Compares the properties of two storage objects. Its init methods have empty bodies, and its
 * getters return null or false, so no property list is built or read. The constructor ignores both
 * storage objects. Only setDDLHolder stores anything. The string constants and DDL_ONLY give fixed
 * names and a fixed false flag.
 */
public class StoragePropertiesComparator {

	public static final boolean DDL_ONLY = false;

	public static final String CACHE = "CACHE";

	public static final String BODY = "BODY";

	public static final String YES = "YES";

	public ClassDescription classDescr;
	public List propertiesList;
	public StorageTemplateComparator templateComparator;
	private boolean ddlHolder;

	/**
	 * Neither storage object is stored, so the public fields stay null unless assigned from
	 * outside.
	 */
	public StoragePropertiesComparator(StorageObject storageObject, StorageObject storageObject2) {
	}

	public static String getPropertyNameOracle(String name) {
		return null;
	}

	public void initPropertiesFilterList() {
	}

	public void initStoragePropertiesFilterList() {
	}

	protected void initPropertiesList() {
	}

	public void initNameProperty() {
	}

	public void initCommentProperty() {
	}

	public void initCommentInRDBMSProperty() {
	}

	public void initNotesProperty() {
	}

	/**
	 * Returns null rather than this instance, so chained calls on the result throw
	 * NullPointerException.
	 */
	public StoragePropertiesComparator initProperty(String name, String value) {
		return null;
	}

	public void initProperty(String name, String value, Object object) {
	}

	public List<PropertyDescription> getPropsToMerge() {
		return null;
	}

	public List getPropertiesList() {
		return null;
	}

	public String getChoosedPropertyValue(String name) {
		return null;
	}

	public List getStoragePropertiesFilterList() {
		return null;
	}

	/**
	 * Returns false for every name, so no property is excluded.
	 */
	protected boolean isExcludedFromComparison(String name) {
		return false;
	}

	public void setDDLHolder(boolean ddlHolder) {
		this.ddlHolder = ddlHolder;
	}
}
