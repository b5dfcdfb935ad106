package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.relational.Index;

public abstract class MultiShapedDesignObject extends DesignObject {

	public static final Object INDEX_STATES = null;

	private boolean shouldMerge;

	public MultiShapedDesignObject(DesignPart designPart) {
		super(designPart);
	}

	public void changed(DesignObjectSet designObjectSet, Object object) {
	}

	public int getMaxNameLength() {
		return 0;
	}

	public void setShouldMerge(boolean shouldMerge) {
		this.shouldMerge = shouldMerge;
	}

	public void copyAllRemoteObjectIDsAndPath(ContainerObject containerObject) {
	}

	public void copyDynamicProperties(Index index) {
	}
}
