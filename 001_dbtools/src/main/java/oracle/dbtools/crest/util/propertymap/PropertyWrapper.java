/*
 * Holds, without change after construction, what describes one property of an object: the target
 * object, the names of its accessor methods, a display name and the property type. Every field is
 * set once in the constructor and is only read afterwards.
 */
package oracle.dbtools.crest.util.propertymap;

/**
 * One property of an object, shown under a display name and read and written through the named
 * getter and setter; the setter takes the property type.
 */
public class PropertyWrapper {

	private final String displayName;

	private final Object object;

	/**
	 * Only the method names are kept here; nothing in this class calls them.
	 */
	private final String getterName;

	private final String setterName;

	private final Class propertyType;

	public PropertyWrapper(String displayName, Object object, String getterName, String setterName, Class propertyType) {
		this.displayName = displayName;
		this.object = object;
		this.getterName = getterName;
		this.setterName = setterName;
		this.propertyType = propertyType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Object getObject() {
		return object;
	}

	public String getGetterName() {
		return getterName;
	}

	public String getSetterName() {
		return setterName;
	}

	public Class getPropertyType() {
		return propertyType;
	}
}
