/*
 * Keeps a display name and an object that never change, plus three name lists that grow through
 * the add methods. Names are kept in the order added, duplicates included, and nothing here checks
 * that they name real properties of the object.
 */
package oracle.dbtools.crest.util.propertymap;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of properties of an object carried over together: the named properties and collections
 * (by bean name), without the excluded properties of their elements.
 */
public class ComplexPropertyWrapper {

	private final String displayName;

	private final Object object;

	/**
	 * The getters return these lists themselves, so changes a caller makes through them are seen
	 * here.
	 */
	private final List<String> propertyNames = new ArrayList<String>();

	private final List<String> collectionNames = new ArrayList<String>();

	private final List<String> excludePropertyNames = new ArrayList<String>();

	public ComplexPropertyWrapper(String displayName, Object object) {
		this.displayName = displayName;
		this.object = object;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Object getObject() {
		return object;
	}

	/**
	 * No duplicate check: adding a name twice lists it twice.
	 */
	public void addPropertyName(String name) {
		propertyNames.add(name);
	}

	public void addCollectionName(String name) {
		collectionNames.add(name);
	}

	public void addExcludePropertyName(String name) {
		excludePropertyNames.add(name);
	}

	public List<String> getPropertyNames() {
		return propertyNames;
	}

	public List<String> getCollectionNames() {
		return collectionNames;
	}

	public List<String> getExcludePropertyNames() {
		return excludePropertyNames;
	}
}
