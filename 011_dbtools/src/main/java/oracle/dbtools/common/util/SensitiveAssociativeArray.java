/*
 * Delegates every call to the target and changes only values returned by get. Keys, their order,
 * the size and the comparator come from the target unchanged, so iteration still lists the
 * sensitive keys.
 */
package oracle.dbtools.common.util;

import java.util.Comparator;
import java.util.Iterator;

/**
 * A view of an {@link AssociativeArray} whose sensitive values are replaced by a substitute, for
 * example to print settings without their passwords.
 */
final class SensitiveAssociativeArray<K, V> extends AssociativeArrays.Base<K, V> {
	private final AssociativeArray<K, V> target;
	private final V substitute;
	private final Selector<K> isSensitive;

	SensitiveAssociativeArray(AssociativeArray<K, V> target, V substitute, Selector<K> isSensitive) {
		this.target = target;
		this.substitute = substitute;
		this.isSensitive = isSensitive;
	}

	@Override
	public Comparator<? super K> comparator() {
		return target.comparator();
	}

	@SuppressWarnings("unchecked")
	@Override
	public V get(Object key) {
		V value = target.get(key);
		// Absent keys stay null instead of showing the substitute. The unchecked cast takes the
		// key to be a K, and a null from the selector counts as not sensitive.
		if (value != null && Boolean.TRUE.equals(isSensitive.apply((K) key))) {
			return substitute;
		}
		return value;
	}

	@Override
	public Iterator<K> iterator() {
		return target.iterator();
	}

	@Override
	public Ordering ordering() {
		return target.ordering();
	}

	@Override
	public int size() {
		return target.size();
	}
}
