/*
 * Provides the four changing Map methods as refusals, so subclasses supply only the reading
 * methods.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.Map;

import oracle.dbtools.common.util.Unsupported;

/**
 * Refuses every change to a map.
 */
abstract class MapBase<K, V> implements Map<K, V> {

	/* no op */
	@Override
	public void clear() {
		Unsupported.unsupported();
	}

	/* no op */
	@Override
	public V put(K key, V value) {
		Unsupported.unsupported();
		// The compiler needs a return value here, since it can't tell from the call whether
		// Unsupported.unsupported returns.
		return null;
	}

	/* no op */
	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		Unsupported.unsupported();
	}

	/* no op */
	@Override
	public V remove(Object key) {
		Unsupported.unsupported();
		return null;
	}
}
