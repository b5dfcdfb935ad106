/*
 * Immutable map over a backing map whose type fits an Ordering: UNSPECIFIED, INSERTION or SORTED
 * with an optional comparator. newInstance rejects null, returns the shared empty map for the
 * ordering, and reuses an ImmutableMap whose ordering and comparator already match. Otherwise it
 * converts the input through ordered and wraps the result. Queries go to the backing map, while
 * entrySet, keySet and values wrap its views in immutable collections. The hash is computed once
 * at construction, so the backing map must not change afterwards.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import oracle.dbtools.common.immutables.ImmutableCollection;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Ordering;

class MapImpl<K,V> extends MapBase<K,V>
	implements ImmutableMap<K,V>, Comparable<ImmutableMap<K,V>>
{

	private final transient Comparator<? super K> comparator;
	
	private final transient int hashCode;
	
	private final transient Ordering ordering;
	
	private final Map<K, V> target;
	
	protected MapImpl(Map<K,V> target, Ordering ordering, Comparator<? super K> comparator) {
		this.target = target;
		this.ordering = ordering;
		this.comparator = comparator;
		this.hashCode = target.hashCode();
	}
	
	@Override
	public Comparator<? super K> comparator() {
		return comparator;
	}

	@Override
	public int compareTo(ImmutableMap<K, V> o) {
		// Compares the two entry sets through Iterables.compare, so their iteration order takes
		// part in the result.
		return Iterables.compare(entrySet(), o.entrySet());
	}

	@Override
	public boolean containsKey(Object key) {
		return target.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return target.containsValue(value);
	}
	
	@Override
	public ImmutableSet<Map.Entry<K, V>> entrySet() {
		return CollectionFactory.entrySet(target.entrySet());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		else if (obj == null) {
			return false;
		}
		else if (obj instanceof MapImpl) {
			MapImpl<?,?> other = (MapImpl<?,?>)obj;
			// Different cached hashes end the check early; otherwise the backing maps decide.
			return(hashCode == other.hashCode)
					&& Objects.equals(target, other.target);
		}
		else {
			return target.equals(obj);
		}
	}

	@Override
	public V get(Object key) {
		return target.get(key);
	}

	@Override
	public int hashCode() {
		return hashCode;
	}
	
	@Override
	public boolean isEmpty() {
		return target.isEmpty();
	}

	@Override
	public ImmutableSet<K> keySet() {
		Set<K> keySet = target.keySet();
		// The keys are wrapped as INSERTION with no comparator whatever this map's ordering is, so
		// they keep the backing map's iteration order.
		return SetImpl.newInstance(keySet, Ordering.INSERTION, null);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    public ImmutableMap.Builder<K,V> modify() {
        // The raw cast lets this map be added as a KeyedLookup. The builder starts with this map's
        // size, ordering and comparator.
        return MapBuilder.newInstance(size(), ordering, comparator).add((KeyedLookup) this);
    }
	
	@Override
	public Ordering ordering() {
		return ordering;
	}

	@Override
	public int size() {
		return target.size();
	}

	@Override
	public String toString() {
		return target.toString();
	}

	@Override
	public ImmutableCollection<V> values() {
		Collection<V> values = target.values();
		// The values are wrapped as a list, so duplicates are kept and their order follows the
		// backing map.
		return ListImpl.newInstance(values);
	}

	/* non-API */
	
	static <K,V> ImmutableMap<K,V> newInstance(Map<K,V> elements, Ordering ordering, Comparator<? super K> comparator) {
        if (elements == null) {
            throw new NullPointerException();
        }
        else if (NullOrEmpty.nullOrEmpty(elements)) {
        	return empty(ordering);
        }
        else if ((elements instanceof ImmutableMap<?,?>)
        	&& Ordering.equals(
        		(ImmutableMap<?,?>)elements, ordering, comparator))
        {
            // Reuse needs an ordering and comparator that match according to Ordering.equals; any
            // other map is rebuilt below.
            @SuppressWarnings("unchecked")
            ImmutableMap<K,V> immutable = (ImmutableMap<K,V>)elements;
            return immutable;
        }
        else {
        	// elements is either replaced by a map of a fitting type or left as is when its type
        	// already fits.
        	elements = ordered(elements, ordering, comparator);
        	return new MapImpl<K,V>(elements, ordering, comparator);
        }
	}
	@SuppressWarnings("unchecked")
	private static <K,V> ImmutableMap<K,V> empty(Ordering ordering) {
		ImmutableMap<K,V> empty = null;
		// SORTED and UNSPECIFIED have their own empty instances, and every other ordering shares
		// EMPTY_INSERTION.
		switch(ordering) {
		case UNSPECIFIED: empty = (ImmutableMap<K,V>)EMPTY; break;
		case SORTED: empty = (ImmutableMap<K,V>)EMPTY_SORTED; break;
		default: empty = (ImmutableMap<K,V>)EMPTY_INSERTION; break;
		}
		return empty;
	}
	/**
	 * UNSPECIFIED falls through into the default case. A TreeMap is copied into a HashMap and then
	 * into a LinkedHashMap, a plain HashMap is copied into a LinkedHashMap, and a LinkedHashMap
	 * passes both checks unchanged. Under SORTED, an existing SortedMap is kept with its own
	 * comparator; any other map is copied into a TreeMap, where a null comparator means natural
	 * key order.
	 */
	private static <K,V> Map<K,V> ordered(Map<K,V> elements, Ordering ordering, Comparator<? super K> comparator) {
		switch(ordering) {
		case UNSPECIFIED:
	        if (!(elements instanceof HashMap)) {
	        	elements = new HashMap<K,V>(elements);
	        }
	        /* no break */
		default:
		    if (!(elements instanceof LinkedHashMap)) {
		    	elements = new LinkedHashMap<K,V>(elements);
		    }
		    break;
		case SORTED:
			 if (!(elements instanceof SortedMap)) {
				 TreeMap<K,V> sorted = new TreeMap<>(comparator);
				 sorted.putAll(elements);
				 elements = sorted;
			 }
			 break;
		}
        return elements;
	}
	
    /**
     * One shared empty instance per ordering, handed out by empty().
     */
    private final static MapImpl<?,?> EMPTY =
    	new MapImpl<>(CollectionFactory.map(0, Ordering.UNSPECIFIED, null), Ordering.UNSPECIFIED, null);
    private final static MapImpl<?,?> EMPTY_INSERTION =
        	new MapImpl<>(CollectionFactory.map(0, Ordering.INSERTION, null), Ordering.INSERTION, null);
    private final static MapImpl<?,?> EMPTY_SORTED =
        	new MapImpl<>(CollectionFactory.map(0, Ordering.SORTED, null), Ordering.SORTED, null);

}
