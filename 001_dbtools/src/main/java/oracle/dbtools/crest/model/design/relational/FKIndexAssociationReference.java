/*
 * A mutable holder of one foreign key object, null until setObject is called.
 */
package oracle.dbtools.crest.model.design.relational;

public class FKIndexAssociationReference {

	private FKIndexAssociation object;

	public void setObject(FKIndexAssociation object) {
		this.object = object;
	}

	public FKIndexAssociation getObject() {
		return object;
	}
}
