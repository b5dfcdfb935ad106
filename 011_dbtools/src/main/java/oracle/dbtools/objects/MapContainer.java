/*
 * A name-to-value container that is also a KeyedLookup; get takes any CharSequence and returns
 * null for an unknown name.
 */
package oracle.dbtools.objects;

import oracle.dbtools.common.util.KeyedLookup;

/**
 * Values by name in an object graph.
 */
public interface MapContainer extends ContainerNode, KeyedLookup<String, Object> {
	/**
	 * @return the value of the name, or <code>null</code>
	 */
	Object get(CharSequence name);

	@Override
	boolean isEmpty();

	@Override
	int size();
}
