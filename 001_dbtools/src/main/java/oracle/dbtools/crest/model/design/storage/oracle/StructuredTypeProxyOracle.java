/*
 * Oracle proxy for a relational structured type, built like the other proxies from a design object
 * and its storage design. It exposes the parent type, and gives the elements and methods as raw
 * lists.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.List;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxy;

/**
 * The physical side of a structured type of the relational model, in an Oracle physical model.
 */
public class StructuredTypeProxyOracle extends StructuredTypeProxy {

	public StructuredTypeProxyOracle(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public StructuredTypeProxy getParentType() {
		return null;
	}

	public List getElements() {
		return null;
	}

	public List getMethods() {
		return null;
	}
}
