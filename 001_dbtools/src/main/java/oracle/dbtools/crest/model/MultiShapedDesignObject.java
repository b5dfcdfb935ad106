/*
 * An abstract design object that lists the five states an index can take. Its set-change,
 * name-length and copy hooks do nothing, and getMaxNameLength reports 0.
 */
package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.relational.Index;

public abstract class MultiShapedDesignObject extends DesignObject {

	/** The states an index can be in. */
	public static final String[] INDEX_STATES = { "Primary Constraint", "Unique Constraint", "Unique Plain Index", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Plain Index", "Foreign Key" }; //$NON-NLS-1$ //$NON-NLS-2$

	public MultiShapedDesignObject(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * Reacts to a change in a design object set; this class ignores every such change and leaves
	 * the object as it was.
	 */
	public void changed(DesignObjectSet designObjectSet, Object object) {
	}

	public int getMaxNameLength() {
		return 0;
	}

	public void copyAllRemoteObjectIDsAndPath(ContainerObject containerObject) {
	}

	public void copyDynamicProperties(Index index) {
	}
}
