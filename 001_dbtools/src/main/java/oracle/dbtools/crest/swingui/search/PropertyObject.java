/*
 * Pairs a property description with a value and two flags, all fixed when the object is made; only
 * the description can be read back.
 */
package oracle.dbtools.crest.swingui.search;

import oracle.dbtools.crest.model.metadata.ClassDescription.PropertyDescription;

/**
 * A searchable property of a model class, as listed for a search. The last two flags tell a
 * writable property from a read-only one.
 */
public class PropertyObject {

	/**
	 * All fields are final, so an instance never changes after construction.
	 */
	private final PropertyDescription propertyDescription;
	private final String value;
	private final boolean writable;
	private final boolean readOnly;

	public PropertyObject(PropertyDescription propertyDescription, String value, boolean option1,
			boolean option2, boolean writable, boolean readOnly) {
		this.propertyDescription = propertyDescription;
		this.value = value;
		this.writable = writable;
		this.readOnly = readOnly;
	}

	public PropertyDescription getPropertyDescription() {
		return propertyDescription;
	}
}
