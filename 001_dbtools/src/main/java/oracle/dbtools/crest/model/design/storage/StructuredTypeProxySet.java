/*
 * A relational object proxy set that also answers which object a given StructuredType generated.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.datatypes.StructuredType;

/**
 * The structured type proxies of a physical model.
 */
public class StructuredTypeProxySet extends RelationalObjectProxySet {

	public Object getObjectGeneratedBy(StructuredType structuredType) {
		return null;
	}
}
