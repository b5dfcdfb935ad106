package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The views of a logical model.
 */
public class EntityViewSet extends DesignObjectSet {

	public EntityViewSet(LogicalDesign logicalDesign) {
		super(logicalDesign);
	}

	/** A new view with the ID (a new one when null). */
	public EntityView createEntityView(String id) {
		return (EntityView) getDesign().addNewObject(this, new EntityView(getDesignPart()), id);
	}

	protected String getDefaultNamePrefix() {
		return "ENTITY_VIEW"; //$NON-NLS-1$
	}

	protected Object[] getProtoTypeArray() {
		return new EntityView[0];
	}
}
