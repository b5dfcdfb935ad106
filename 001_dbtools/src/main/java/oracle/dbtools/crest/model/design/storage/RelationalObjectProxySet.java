/*
 * Keeps proxies in the inherited elements list and catches up lazily: iterator, toArray, size and
 * getElements each run update first. update takes the objects from getDesignObjects and asks
 * createProxy for a proxy of each object that no proxy matches by object ID. Subclasses choose the
 * objects by overriding getDesignObjects, for keys through getTableKeys with a filter. update only
 * adds proxies and never drops any.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.relational.Table;

/**
 * The proxies of one kind of object of the relational model in a physical model. The set follows
 * its model: whenever it is read, an object of the kind that has no proxy yet gets one.
 */
public class RelationalObjectProxySet extends StorageObjectSet {

	public void clearAll() {
		// Clears elements directly; the next read runs update, which builds proxies again for
		// every object that createProxy accepts.
		elements.clear();
	}

	/**
	 * Proxies are found by their own object ID, which the proxy changes itself; nothing to do.
	 */
	public void updateProxyID(String id, String id2) {
	}

	public String getSegmentName(RelationalObjectProxy relationalObjectProxy) {
		return "";
	}

	public RelationalObjectProxy getProxy(String id) {
		// getObjectByID walks iterator(), which this class overrides, so the lookup first adds
		// missing proxies; an unknown ID gives null.
		return (RelationalObjectProxy) getObjectByID(id);
	}

	public boolean containsId(String id) {
		return getProxy(id) != null;
	}

	public Iterator iterator() {
		update();
		return super.iterator();
	}

	public Object[] toArray() {
		update();
		return super.toArray();
	}

	public int size() {
		update();
		return super.size();
	}

	public Collection<?> getElements() {
		update();
		return new ArrayList(elements);
	}

	/**
	 * The objects of the relational model the set keeps proxies of; none by default.
	 */
	protected Collection<?> getDesignObjects() {
		return Collections.emptyList();
	}

	/**
	 * The keys and indexes of the relational model's tables that pass the filter.
	 */
	protected List<KeyObject> getTableKeys(Predicate<KeyObject> filter) {
		List<KeyObject> keys = new ArrayList<>();
		for (Object table : getStorageDesign().getPhysicalDesign().getTableSet().toArray()) {
			for (Iterator itk = ((Table) table).getKeySet().iterator(); itk.hasNext();) {
				KeyObject key = (KeyObject) itk.next();
				if (filter.test(key)) {
					keys.add(key);
				}
			}
		}
		return keys;
	}

	/**
	 * The proxy of an object of the relational model, in the set's version of the database; null
	 * for a version whose physical model keeps no proxies of the kind.
	 */
	protected RelationalObjectProxy createProxy(DesignObject object) {
		return null;
	}

	private void update() {
		Set<String> proxied = new HashSet<>();
		for (Object proxy : elements) {
			proxied.add(((RelationalObjectProxy) proxy).getObjectID());
		}
		// For example, with objects A, B and C and a proxy only for B, proxied is {B}. A and C
		// then go to createProxy, and each non-null result is added.
		for (Object o : getDesignObjects()) {
			DesignObject object = (DesignObject) o;
			// a listener told of an added proxy may read the set, which adds the proxies still missing
			if (!proxied.contains(object.getObjectID()) && !hasProxyOf(object)) {
				RelationalObjectProxy proxy = createProxy(object);
				if (proxy != null) {
					// Both links are set before add, so the proxy already points at this set when
					// it enters the list.
					proxy.setProxySet(this);
					proxy.setObjectSet(this);
					add(proxy);
				}
			}
		}
	}

	private boolean hasProxyOf(DesignObject object) {
		for (Object proxy : elements) {
			// Scans the live list, which may have grown during this pass, unlike the proxied
			// snapshot; IDs are compared with equals.
			if (((RelationalObjectProxy) proxy).getObjectID().equals(object.getObjectID())) {
				return true;
			}
		}
		return false;
	}
}
