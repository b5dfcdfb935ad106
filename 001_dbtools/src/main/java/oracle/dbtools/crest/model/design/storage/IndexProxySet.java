package oracle.dbtools.crest.model.design.storage;

import java.util.Collection;
import java.util.Iterator;

/**
 * The index proxies of a physical model.
 */
public class IndexProxySet extends RelationalObjectProxySet {

	public Iterator iterator() {
		return null;
	}

	public Collection<?> getElements() {
		return null;
	}
}
