/*
 * Immutable key/value pair that computes its hash once and uses it in equals as a quick mismatch
 * test against other entries of the same class. Entries order by key and then by value, and
 * setValue is refused through Unsupported.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.util.Unsupported;

class EntryImpl<K,V>
	extends AbstractMap.SimpleImmutableEntry<K,V>
	implements ImmutableMap.ImmutableEntry<K,V>, Comparable<Map.Entry<K,V>>
{
    private static final long serialVersionUID = -3178658328285657945L;
    
    private final transient int hashCode;
    
	private EntryImpl(K key, V value) {
		super(key, value);
		// The hash is computed once because key and value are fixed; it is transient, so
		// readResolve builds a new entry that computes it again after deserialization.
		this.hashCode = Objects.hashCode(key) ^ Objects.hashCode(value);
	}

	/**
	 * The key and value must both implement Comparable, or the cast throws ClassCastException. The
	 * value is compared only when the keys tie, so (a,2) against (a,1) gives a positive result.
	 */
	@SuppressWarnings("unchecked")
	public int compareTo(Map.Entry<K, V> o) {
		Comparable<K> key = (Comparable<K>)getKey();
		int diff = key.compareTo(o.getKey());
		if (diff == 0) {
			Comparable<? super V> value = (Comparable<? super V>)getValue();
			diff = value.compareTo(o.getValue());
		}
		return diff;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		else if (obj == null) {
			return false;
		}
		else if (obj instanceof Map.Entry<?, ?>) {
			@SuppressWarnings("unchecked")
			Map.Entry<K, V> other = (Map.Entry<K, V>)obj;
			return equals(other);
		}
		else {
			return false;
		}
	}

	public boolean equals(Map.Entry<K, V> obj) {
		if (this == obj) {
			return true;
		}
		else if (obj == null) {
			return false;
		}
		else if (obj instanceof EntryImpl<?, ?>) {
			EntryImpl<?, ?> other = (EntryImpl<?, ?>)obj;
			// Different cached hashes prove inequality without comparing the key and value.
			return (hashCode == other.hashCode)
					&& Objects.equals(getKey(), other.getKey())
					&& Objects.equals(getValue(), other.getValue());
		}
		else {
			// Any other Map.Entry is compared by key and value alone.
			return Objects.equals(getKey(), obj.getKey())
					&& Objects.equals(getValue(), obj.getValue());
		}
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	private Object readResolve() {
		return newInstance(getKey(), getValue());
	}

    /* no ops */
    
    @Override
    public V setValue(V value) throws UnsupportedOperationException {
        Unsupported.unsupported();
        return null;
    }

	/* non-API */
	
	static <K,V> EntryImpl<K,V> newInstance(Map.Entry<K,V> target) {	
		// An existing EntryImpl is returned as is, since it cannot change.
		if (target instanceof EntryImpl) {
			return (EntryImpl<K,V>)target;
		}
		else {
			return newInstance(target.getKey(), target.getValue());
		}
	}
	
	static <K,V> EntryImpl<K,V> newInstance(K key, V value) {	
		return new EntryImpl<K,V>(key, value);
	}
}
