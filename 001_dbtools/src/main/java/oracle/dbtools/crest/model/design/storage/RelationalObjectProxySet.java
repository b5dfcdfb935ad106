package oracle.dbtools.crest.model.design.storage;

/**
 * The relational object proxies of a physical model.
 */
public class RelationalObjectProxySet extends StorageObjectSet {

	public void clearAll() {
	}

	public void updateProxyID(String id, String id2) {
	}

	public String getSegmentName(RelationalObjectProxy relationalObjectProxy) {
		return null;
	}

	public RelationalObjectProxy getProxy(String name) {
		return null;
	}

	public boolean containsId(String id) {
		return false;
	}
}
