/*
 * Proxy made from a design object and a storage design, both handed unchanged to
 * RelationalObjectProxy; it adds accessors for the method and its params.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.List;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.datatypes.Method;

/**
 * The physical side of a method of the relational model.
 */
public class MethodProxy extends RelationalObjectProxy {

	public MethodProxy(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public List getParams() {
		return null;
	}

	public Method getMethod() {
		return null;
	}
}
