/*
 * Holds the id, parent compartment id and display name shared by resource types such as
 * OCICompartment; they are set once from a builder and exposed through getters. The builder's self
 * type T lets each setter return the subclass builder, so a chain of calls can end in that
 * subclass's own build.
 */
package oracle.dbtools.core.oci;

/**
 * Base class for OCI resources.
 * 
 */
public abstract class OCIObject {

	protected final String id;
	protected final String compartmentID;
	protected final String displayName;
	
	public static abstract class Builder<T extends Builder,C> {
		protected String id;
		protected String compartmentID;
		protected String displayName;
		public T id(String id) {
			this.id = id;
			return (T) this;
		}
		public T compartmentID(String compartmentID) {
			this.compartmentID = compartmentID;
			return (T) this;
		}
		public T displayName(String displayName ) {
			this.displayName = displayName;
			return (T) this;
		}
		public abstract C build();
	}

	protected OCIObject ( Builder builder ) {
		this.id = builder.id;
		this.compartmentID = builder.compartmentID;
		this.displayName = builder.displayName;
	}

	public String getResourceId () {
		return id;
	}

	public String getDisplayName () {
		return displayName;
	}

	public String getCompartmentID() {
		return compartmentID;
	}

}
