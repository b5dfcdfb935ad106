/*
 * Extends PropertyWrapper with a list of further properties and a unique-names flag; the
 * constructor passes everything else to the superclass unchanged.
 */
package oracle.dbtools.crest.util.propertymap;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects related to an object in a storage design (e.g. a table's triggers or permissions),
 * copied along with it: the list getter gives them, the setter ties a copy to the new owner of
 * the owner type. Additional properties (getter, setter, type) are tied too; unique names makes
 * the copies get names of their own.
 */
public class CopyInSD_RelatedObjectsWrapper extends PropertyWrapper {

	/** A further property of the related objects: getter, setter and type. */
	public static class AdditionalProperty {
		/**
		 * All three fields are final, so an additional property cannot change once it is made.
		 */
		public final String getterName;
		public final String setterName;
		public final Class propertyType;

		/**
		 * Package-private, so code outside this package adds properties only through
		 * addAdditionalProperty.
		 */
		AdditionalProperty(String getterName, String setterName, Class propertyType) {
			this.getterName = getterName;
			this.setterName = setterName;
			this.propertyType = propertyType;
		}
	}

	/**
	 * Kept in the order added, duplicates included; getAdditionalProperties returns this list
	 * itself, so caller changes are seen here.
	 */
	private final List<AdditionalProperty> additionalProperties = new ArrayList<AdditionalProperty>();

	/**
	 * False until setUniqueNames(true) is called.
	 */
	private boolean uniqueNames;

	public CopyInSD_RelatedObjectsWrapper(String displayName, Object object, String listGetterName, String ownerSetterName,
			Class ownerType) {
		super(displayName, object, listGetterName, ownerSetterName, ownerType);
	}

	public void addAdditionalProperty(String getterName, String setterName, Class propertyType) {
		additionalProperties.add(new AdditionalProperty(getterName, setterName, propertyType));
	}

	public List<AdditionalProperty> getAdditionalProperties() {
		return additionalProperties;
	}

	public boolean isUniqueNames() {
		return uniqueNames;
	}

	public void setUniqueNames(boolean uniqueNames) {
		this.uniqueNames = uniqueNames;
	}
}
