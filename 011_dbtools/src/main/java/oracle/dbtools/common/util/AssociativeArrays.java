package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AssociativeArrays {
    public static interface MergedArray<K,V> {
        AssociativeArray<K,V> child();
    }
    
    /**
     * Lookups prefer the child and fall back to the parent, but ordering and comparator always
     * come from the parent. The merged key set is rebuilt on each iteration and size call.
     */
    private static class Merged<K,V> extends Base<K,V> implements MergedArray<K,V> {
        @Override
        public Comparator<? super K> comparator() {
            return parent.comparator();
        }
        
        @Override
        public AssociativeArray<K, V> child() {
            return child;
        }
        
        private Merged(AssociativeArray<K,V> child, AssociativeArray<K,V> parent) {
            this.child = child;
            this.parent = parent;
        }
        
        @Override
        public V get(Object key) {
            // A null from the child falls through to the parent, so a null child value cannot hide
            // a parent value.
            V value;
            value = child.get(key);
            if (value == null && parent != null)
                value = parent.get(key);

            return value;
        }

        @Override
        public Iterator<K> iterator() {
            // With no parent there is nothing to union, so the child's own iteration and size are
            // used as they are.
            if (parent == null)
                return child.iterator();

            Set<K> keys;
            
            // A sorted parent makes the union a TreeSet with the parent's comparator, so
            // child-only keys fall into sorted position. Otherwise a LinkedHashSet gives parent
            // keys first, then child-only keys in the child's order.
            if (Ordering.SORTED == ordering())
                keys = new TreeSet<K>(comparator());
            else
                keys = new LinkedHashSet<K>();
            
            // The parent is added first so that a key present in both keeps the parent's position;
            // re-adding it from the child does not move it.
            Iterables.add(keys, parent);
            Iterables.add(keys, child);
            
            return keys.iterator();
        }
        
        @Override
        public Ordering ordering() {
            return parent.ordering();
        }
        
        @Override
        public int size() {
            if (parent == null)
                return child.size();
            
            Set<K> keys;
            
            if (Ordering.SORTED == ordering())
                keys = new TreeSet<K>(comparator());
            else
                keys = new LinkedHashSet<K>();
            
            Iterables.add(keys, parent);
            Iterables.add(keys, child);
            
            return keys.size();
        }
        
        private final AssociativeArray<K,V> child;
        private final AssociativeArray<K,V> parent;
    }
    
    /**
     * Builder for associative arrays.
     *
     * @param <K> The key type.
     * @param <V> The value type.
     */
    public static class Builder<K,V> implements AssociativeArrayBuilder<Builder<K,V>,K,V> {
        @Override
        public Builder<K, V> add(AssociativeArray<K, V> values) {
            // Entries are copied one at a time, so a key already in the builder is overwritten by
            // the incoming value.
            for (K key : values) {
                V value = values.get(key);

                add(key, value);
            }

            return this;
        }
        
        @Override
        public Builder<K, V> add(K key, V value) {
            values.put(key, value);

            return this;
        }
        
        @Override
        public AssociativeArray<K,V> build() {
            Map<K,V> copy = values instanceof SortedMap ? new TreeMap<K,V>((SortedMap<K,V>) values) : new LinkedHashMap<K,V>(values);
            return AssociativeArrays.fromMap(copy);
        }

        @Override
        public Builder<K, V> clear() {
            values.clear();

            return this;
        }
        
        @Override
        public V get(Object key) {
            return values.get(key);
        }
        
        @Override
        public boolean isEmpty() {
            return values.isEmpty();
        }
        
        @Override
        public Iterator<K> iterator() {
            return values.keySet().iterator();
        }
        
        @Override
        public Builder<K, V> naturalSortOrder() {
            // A TreeMap with a null comparator uses the keys' natural ordering, so keys must then
            // be Comparable.
            return sortOrder(null);
        }
        
        @Override
        public Builder<K,V> remove(Object key) {
            values.remove(key);

            return this;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public Builder<K, V> sortOrder(Comparator<? super K> comparator) {
            // Existing entries are re-sorted into a TreeMap, and iteration switches from insertion
            // order to sorted order.
            Map<K,V> old = values;
            
            values     = new TreeMap<K,V>(comparator);
            
            values.putAll(old);
            old.clear();
            
            return this;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Builder [values=");
            builder.append(values);
            builder.append("]");
            return builder.toString();
        }

        private Builder() {}
        
        /**
         * Starts as insertion-ordered; the map is replaced only when a sort order is requested.
         */
        private Map<K,V> values = new LinkedHashMap<K,V>();
    }

    /**
     * One shared instance serves every key and value type; it holds no state, so the unchecked
     * casts to it cannot fail at runtime.
     */
    private static class Empty extends Base<Object,Object> {
        @Override
        public Object get(Object key) {
            return null;
        }

        @Override
        public Iterator<Object> iterator() {
            return Iterators.empty();
        }

        @Override
        public int size() {
            return 0;
        }
    }

    public abstract static class Base<K,V> implements AssociativeArray<K, V> {
        @Override
        public Comparator<? super K> comparator() {
            return null;
        }

        /**
         * Equality compares keys and values in iteration order, so it depends on each array's
         * ordering.
         */
        public boolean equals(AssociativeArray<K,V> other) {
            return AssociativeArrays.equals(this, other);
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(Object obj) {
            return obj instanceof AssociativeArray && equals((AssociativeArray<K,V>)obj);
        }

        /**
         * Computes the sum of all the hash codes of the keys and values.
         * 
         * @return The sum of hash codes.
         */
        @Override
        public int hashCode() {
            int h = 0;

            for (Iterator<K> i = this.iterator(); i.hasNext(); ) {
                K key = i.next();

                h += key.hashCode();

                V value = this.get(key);

                if (value != null)
                    h += value.hashCode();
            }

            return h;
        }

        @Override
        public boolean isEmpty() {
            // Uses only the iterator, so a subclass does not have to provide a cheap size.
            return !this.iterator().hasNext();
        }

        @Override
        public Ordering ordering() {
            return Ordering.UNSPECIFIED;
        }
        
        @Override
        public AssociativeArray<K, V> put(AssociativeArray<K, V> values) {
            // This array is left unchanged. The result layers the given values over it as the
            // child, so repeated puts stack merges and each lookup walks the whole stack.
            return AssociativeArrays.merge(values, this);
        }

        @Override
        public AssociativeArray<K,V> put(K key, V value) {
            // The one-entry child has unspecified ordering, but the merge takes its ordering from
            // this array, the parent.
            Map<K, V> values = new HashMap<K,V>();

            values.put(key, value);

            return this.put(fromMap(values));
        }

        @Override
        public String toString() {
            // Captured so the anonymous transform can read values from this array.
            final Base<K, V> base = this;
            StringBuilder b = new StringBuilder();
            b.append("{");
            b.append(Iterables.join(Iterables.transform(this, new Transform<K, String>() {
                @Override
                public String apply(K key) {
                    StringBuilder b = new StringBuilder();
                    V value = base.get(key);
                    b.append(key);
                    b.append("=");
                    b.append(value);
                    return b.toString();
                }}), ", "));
            b.append("}");
            return b.toString();
        }
    }

    private static final class FromMap<K,V> extends Base<K,V> {
        @Override
        public Comparator<? super K> comparator() {
            return comparator;
        }
        @Override
        public V get(Object key) {
            return this.map.get(key);
        }
        @Override
        public Iterator<K> iterator() {
            return this.map.keySet().iterator();
        }
        
        @Override
        public Ordering ordering() {
            return ordering;
        }
        
        @Override
        public int size() {
            return this.map.size();
        }

        /**
         * The map is wrapped, not copied, so later changes to it show through this array.
         */
        private FromMap(Map<K,V> map) {
            this.map = map;
            
            // SortedMap is checked first so a sorted map reports SORTED with its own comparator. A
            // null comparator there means natural ordering.
            if (map instanceof SortedMap) {
                this.ordering   = Ordering.SORTED;
                this.comparator = ((SortedMap<K,V>) map).comparator();
            }
            else if (map instanceof LinkedHashMap) {
                this.ordering   = Ordering.INSERTION;
                this.comparator = null;
            }
            else {
                this.ordering   = Ordering.UNSPECIFIED;
                this.comparator = null;
            }
        }

        private final Ordering ordering;
        private final Comparator<? super K> comparator;
        private final Map<K,V> map;
    }
    private static final class KeyToValue<K,V> implements Transform<K,V> {
        @Override
        public V apply(K key) {
            return values.get(key);
        }

        private KeyToValue(AssociativeArray<K,V> values) {
            this.values = values;
        }

        private final AssociativeArray<K,V> values;
    }
    /**
     * {@link Versioned Versioned arrays} are {@link AssociativeArray associative arrays} 
     * which are internally implemented using "copy on write" and which allow, in a thread-safe
     * manner, reading versions without ever blocking. Several different threads can interleave
     * using the same underlying <code>VersionedAssociativeArray</code>, though care must be taken
     * to enforce happens-before relationships between individual operations if reading one thread 
     * to update in another thread must always see the updates made in the first thread.
     *
     * @param <K> The type of keys.
     * @param <V> The type of mapped values.
     */
    private static final class Versioned<K,V> extends Base<K,V> implements VersionedAssociativeArray<K,V> {
        @Override
        public V get(Object key) {
            return version.get().get(key);
        }

        @Override
        public Iterator<K> iterator() {
            return version.get().iterator();
        }

        @Override
        public int size() {
            return version.get().size();
        }
        
        

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Versioned [version=");
            // The identity hash identifies which immutable version is current.
            builder.append(System.identityHashCode(version.get()));
            builder.append(", ");
            builder.append(super.toString());
            builder.append("]");
            return builder.toString();
        }

        @Override
        public VersionedAssociativeArray.VersionedBuilder<K, V> versionBuilder() {
            return new VersioningBuilder();
        }

        /**
         * The compare-and-set is by identity. It fails when any other builder has published since
         * this builder took its snapshot, and the caller then has to start over from a fresh
         * versionBuilder.
         */
        private void publish(AssociativeArray<K,V> expectedVersion, AssociativeArray<K,V> newVersion) throws ConcurrentModificationException {
            boolean published = version.compareAndSet(expectedVersion, newVersion);

            if (!published)
                throw new ConcurrentModificationException();
        }

        @SuppressWarnings("unchecked")
        private final AtomicReference<AssociativeArray<K,V>> version = new AtomicReference<AssociativeArray<K,V>>((AssociativeArray<K,V>)EMPTY);

        /**
         * Edits go to a private copy of one version and become visible only when build succeeds.
         */
        private class VersioningBuilder implements VersionedAssociativeArray.VersionedBuilder<K,V> {
            @Override
            public VersioningBuilder add(AssociativeArray<K,V> values) {
                this.values.add(values);

                return this;
            }

            @Override
            public VersioningBuilder add(K key, V value) {
                this.values.add(key, value);

                return this;
            }

            @Override
            public VersionedAssociativeArray<K,V> build() {
                // A second build on the same builder throws ConcurrentModificationException. The
                // first build already replaced the expected version, and each build makes a new
                // array.
                publish(expectedVersion, values.build());

                return Versioned.this;
            }

            @Override
            public VersioningBuilder clear() {
                this.values.clear();

                return this;
            }

            @Override
            public V get(Object key) {
                return this.values.get(key);
            }

            @Override
            public boolean isEmpty() {
                return this.values.isEmpty();
            }

            @Override
            public Iterator<K> iterator() {
                return this.values.iterator();
            }

            @Override
            public VersioningBuilder naturalSortOrder() {
                this.values.naturalSortOrder();

                return this;
            }

            @Override
            public VersioningBuilder remove(Object key) {
                this.values.remove(key);

                return this;
            }

            @Override
            public VersioningBuilder sortOrder(Comparator<? super K> comparator) {
                this.values.sortOrder(comparator);

                return this;
            }

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                builder.append("VersioningBuilder [expectedVersion=");
                builder.append(System.identityHashCode(expectedVersion));
                builder.append(", values=");
                builder.append(values);
                builder.append("]");
                return builder.toString();
            }

            private VersioningBuilder() {
                // The expected version is captured first and then copied, so the published content
                // is based on exactly the version the compare-and-set checks.
                this.expectedVersion = version.get();
                this.values          = builder();

                this.values.add(expectedVersion);
            }

            private final AssociativeArray<K,V> expectedVersion;
            private final Builder<K,V>          values;
        }
    }
    
    private static final class ToMap<K,V> implements Map<K,V> {
        @Override
        public void clear() {
            target.clear();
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
        public Set<Entry<K, V>> entrySet() {
            return target.entrySet();
        }

        @Override
        public boolean equals(Object obj) {
            return target.equals(obj);
        }

        @Override
        public V get(Object key) {
            return target.get(key);
        }

        @Override
        public int hashCode() {
            return target.hashCode();
        }

        @Override
        public boolean isEmpty() {
            return target.isEmpty();
        }

        @Override
        public Set<K> keySet() {
            return target.keySet();
        }

        @Override
        public V put(K key, V value) {
            return target.put(key, value);
        }

        @Override
        public void putAll(Map<? extends K, ? extends V> m) {
            target.putAll(m);
        }

        @Override
        public V remove(Object key) {
            return target.remove(key);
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
        public Collection<V> values() {
            return target.values();
        }

        /**
         * Entries are copied eagerly in the array's iteration order. Later changes to the array
         * are not seen, and mutators on the read-only view throw UnsupportedOperationException.
         */
        ToMap(AssociativeArray<K,V> array) {
            Map<K,V> target = new LinkedHashMap<K, V>();

            for (K key : array) {
                V value = array.get(key);

                target.put(key, value);
            }

            this.target = java.util.Collections.unmodifiableMap(target);
        }
        
        private final Map<K,V> target;
    }
    
    private static final Empty EMPTY = new Empty();
    
    private AssociativeArrays() {}
    
    /**
     * Constructs an associative array from a series of alternating of keys and
     * values.
     * 
     * This method is 
     * provided as a convenience for readability, most useful when an 
     * associative array is needed for a few well-known and constant 
     * parameters.
     * <pre>
     * assert array.equals(AssociativeArrays.asArray("key1", "value1",
     *                                               "key2", "value2",
     *                                               "key3", "value3"));
     * </pre>
     * 
     * @param valuePairs The alternating keys and values.
     */
    public static <E> AssociativeArray<E, E> asArray(E... valuePairs) {
        // Insertion order follows the arguments. A repeated key keeps its first position but takes
        // the later value.
        Map<E, E> map = new LinkedHashMap<E, E>();
        
        // The index advances twice per pass, once for the key and once for the value. For example,
        // ("a","1","b","2") gives a=1, b=2. An odd count throws ArrayIndexOutOfBoundsException
        // when the last key has no value.
        for (int i = 0; i < valuePairs.length; ++i) {
            E key = valuePairs[i++];
            E value = valuePairs[i];

            map.put(key, value);
        }
        
        return fromMap(map);
    }
    
    public static AssociativeArray<String,String> asArray(Properties props) {
        Builder<String,String> b = builder();
        
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            // Keys and values are converted with toString. A null value stays null, and the order
            // is whatever props.entrySet yields.
            String key   = e.getKey().toString();
            Object v = e.getValue();
            String value = null;
            if (null != v) {
                value = v.toString();
            }
            b.add(key,value);
        }
        
        return b.build();
    }
    
    public static Properties asProperties(AssociativeArray<?, ?> assocArray) {
        SortedProperties props = new SortedProperties();
        
        for (Object key : assocArray) {
            props.put(key, assocArray.get(key));
        }
        
        return props;
    }
    
    /**
     * Constructs a new builder that can be used to produce immutable
     * arrays of any type.
     * 
     * @return A new associative array builder.
     */
    public static <K,V> Builder<K, V> builder() {
        return new Builder<K, V>();
    }
    
    /**
     * Computes the difference between the keys in the parent array and the child
     * array.
     *
     * @param <K> The type of the keys.
     * @param <V> The type of the values.
     * @param parent The parent array.
     * @param child The child array.
     * @return The derivative array with a set of keys whose values are either not
     * contained in the parent array, or are different from the values in the 
     * child array. In other words, this is the essental "difference" between the
     * two maps of keys to values.
     */
    public static <K,V> AssociativeArray<K,V> difference(AssociativeArray<K,V> parent, AssociativeArray<K,V> child) {
        Builder<K,V> diff = builder();

        // Only keys of the child are examined, so keys present only in the parent never appear.
        // Child values must be non-null. A key absent from the parent compares against null and is
        // therefore included. For example, parent {a=1,b=2} and child {a=1,b=3,c=4} give
        // {b=3,c=4}.
        for (K key : child) {
            V value = child.get(key);

            V parentValue = parent.get(key);

            if (!value.equals(parentValue))
                diff.add(key, value);
        }

        return diff.build();
    }
    
    /**
     * Determines whether one associative array contains the other associative array. 
     * An associative array <code>M1</code> contains another associative array 
     * <code>M2</code> when for all elements <code>k</code> in <code>M2.keySet</code> 
     * of <code>M2</code>, <code>M1[k].equals(M2[k])</code>.
     * 
     * @param <K> The key type.
     * @param <V> The value type.
     * @param array1 The reference array to test for containment.
     * @param array2 The alternative array that should be compared with array1
     * @return True if array1 contains array2, false if not.
     */
    public static <K,V> boolean contains(AssociativeArray<K,V> array1, AssociativeArray<K,V> array2) {
        // Two nulls contain each other, and a non-null array never contains null.
        if (array1 == null) return array2 == null;
        if (array2 == null) return false;

        Iterator<K> iterator2 = array2.iterator();

        while (iterator2.hasNext()) {
            K key2 = iterator2.next();

            V value1 = array1.get(key2);
            V value2 = array2.get(key2);

            // A null value in array2 matches only a null or absent key in array1.
            if (value2 == null ? value1 != null : !value2.equals(value1)) return false;
        }

        return true;
    }

    public static AssociativeArray<Object, Object> detype(AssociativeArray<?, ?> target) {
        // The same instance comes back under looser type arguments; nothing is copied or checked.
        @SuppressWarnings("unchecked")
        final AssociativeArray<Object, Object> ick = (AssociativeArray<Object, Object>) target;
        return ick;
    }
    
    /**
     * Gets an empty associative array of any type.
     * 
     * @return An empty associative array.
     */
    @SuppressWarnings("unchecked")
    public static <K,V> AssociativeArray<K,V> empty() {
        return (AssociativeArray<K, V>) EMPTY;
    }

    public static <K,V> boolean equals(AssociativeArray<K,V> array1, AssociativeArray<K,V> array2) {
        if (array1 == null) return array2 == null;
        if (array2 == null) return false;

        // Both arrays are walked in step, so the same entries in a different order are not equal.
        // For example, {a=1,b=2} and {b=2,a=1} compare false. Keys of array1 must be non-null.
        Iterator<K> iterator1 = array1.iterator();
        Iterator<K> iterator2 = array2.iterator();

        while (iterator1.hasNext()) {
            if (!iterator2.hasNext()) return false;

            K key1 = iterator1.next();
            K key2 = iterator2.next();

            if (!key1.equals(key2)) return false;

            V value1 = array1.get(key1);
            V value2 = array2.get(key2);

            if (value1 == null) {
                if (value2 != null) return false;
            }
            else if (!value1.equals(value2))
                return false;
        }
        
        // array2 having entries left over means it is longer.
        if (iterator2.hasNext()) return false;

        return true;
    }
    
    public static <K,V> AssociativeArray<K,V> fromMap(Map<K,V> map) {
        return new FromMap<K, V>(map);
    }
    
    public static <K,V> AssociativeArray<K,V> merge(AssociativeArray<K,V> child, AssociativeArray<K,V> parent) {
        // The argument order is child first, then parent; Base.put relies on this.
        return new Merged<K,V>(child, parent);
    }

    /**
     * Constructs an associative array that is identical to the specified array, 
     * except that items whose keys satisfy the selector will be transformed to
     * have the specified substitute value instead of the original value. 
     * 
     * If the original array is a mutable array, then changes to the original 
     * array will be reflected immediately in the sensitive array.
     * 
     * @param target The original array to be filtered.
     * @param substitute The substitute value for values that pass the filter.
     * @param isSensitive An expression that determines whether an item is sensitive.
     * @return A sensitive associative array that whose values that pass the filter
     * are redacted.
     */
    public static <K,V> AssociativeArray<K,V> sensitive(AssociativeArray<K,V> target, V substitute, Selector<K> isSensitive) {
        return new SensitiveAssociativeArray<K,V>(target, substitute, isSensitive);
    }
    
    /**
     * Converts from a {@link AssociativeArray} to a standard {@link Map} by 
     * reading all keys up-front, and storing the results in a new map.
     * 
     * @param <K> The key type.
     * @param <V> The value type.
     * @param array The input array.
     * @return A read-only map.
     */
    public static <K,V> Map<K,V> toMap(AssociativeArray<K,V> array) {
        return new ToMap<K, V>(array);
    }
    
    /**
     * Undoes whatever {@link AssociativeArrays#merge(AssociativeArray, AssociativeArray) merges} have 
     * been performed on an array (i.e. returns the original child array used to create the merge).
     * 
     * @param values The merged array.
     * @return The original child array.
     */
    public static <K,V> AssociativeArray<K,V> unmerge(AssociativeArray<K,V> values) {
        // Only the outermost merge is removed. If its child is itself merged, that child comes
        // back as is.
        if (values instanceof MergedArray) {
            MergedArray<K,V> merged = (MergedArray<K, V>) values;
            
            return merged.child();
        }
        else return values;
    }
    
    /**
     * Extracts an {@link Iterable} for the values (ordered by their keys) in an 
     * associative array.
     * 
     * @param values The raw array.
     * @return An iterable for the values in the array.
     */
    public static <K,V> Iterable<V> values(AssociativeArray<K, V> values) {
        // The values are copied in key iteration order into a list sized up front, so later
        // changes to the array are not reflected.
        List<V> vals = new ArrayList<V>(values.size());
        
        for (K key : values) {
            vals.add(values.get(key));
        }
        
        return vals;
    }
    
    /**
     * Creates a new, empty {@link Versioned versioned} array. 
     * 
     * @return A new, empty versioned array.
     */
    public static <K,V> VersionedAssociativeArray<K,V> versioned() {
        return new Versioned<K, V>();
    }
}
