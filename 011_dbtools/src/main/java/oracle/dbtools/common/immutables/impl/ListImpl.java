/*
 * Read-only List that sends every query to a wrapped list and refuses every mutator through
 * Unsupported. The hash is taken once in the constructor, so it matches the contents only while
 * the wrapped list stays unchanged. newInstance is the entry point: it rejects null, maps empty
 * input to the shared EMPTY instance, returns an existing ImmutableList unchanged, and otherwise
 * wraps the list that CollectionFactory.asList builds from the elements. Iterators and sub-lists
 * also come back in immutable form.
 */
package oracle.dbtools.common.immutables.impl;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import oracle.dbtools.common.immutables.ImmutableIterator;
import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.ImmutableListIterator;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Unsupported;

class ListImpl<V> implements ImmutableList<V> {

	private final List<V> target;
	
	private final int hashCode;

	private ListImpl(List<V> target) {
		this.target = target;
		this.hashCode = target.hashCode();
	}
	
	/* no op */
	@Override
	public void add(int index, V element) {
		Unsupported.unsupported();
	}

	/* no op */
	@Override
	public boolean add(V e) throws UnsupportedOperationException {
		Unsupported.unsupported();
		return false;
	}

	/* no op */
	@Override
	public boolean addAll(Collection<? extends V> c) throws UnsupportedOperationException {
		Unsupported.unsupported();
		return false;
	}

	/* no op */
	@Override
	public boolean addAll(int index, Collection<? extends V> c) throws UnsupportedOperationException {
		Unsupported.unsupported();
		return false;
	}

	/* no op */
	@Override
	public void clear() throws UnsupportedOperationException {
		Unsupported.unsupported();
	}

	@Override
	public boolean contains(Object o) {
		return target.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return target.containsAll(c);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		else if (obj == null) {
			return false;
		}
		else if (obj instanceof ListImpl<?>) {
			ListImpl<?> other = (ListImpl<?>)obj;
			// Two ListImpl instances with different cached hashes are unequal without scanning
			// their elements.
			return (hashCode == other.hashCode)
					&& Objects.equals(target, other.target);
		}
		else if (obj instanceof Iterable<?>) {
			// Any other Iterable, whether it is a List or not, is compared element by element
			// through Iterables.equals.
			return Iterables.equals(this, (Iterable<?>)obj);
		}
		else {
			// Reached only for objects that are not Iterable, and the wrapped list decides.
			return target.equals(obj);
		}
	}

	@Override
	public V get(int index) {
		return target.get(index);
	}
	
	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public int indexOf(Object o) {
		return target.indexOf(o);
	}

	@Override
	public boolean isEmpty() {
		return target.isEmpty();
	}

	@Override
	public ImmutableIterator<V> iterator() {
		// Iteration uses the list iterator starting at index 0, which is also immutable.
		return listIterator();
	}

    @Override
    public int lastIndexOf(Object o) {
    	return target.lastIndexOf(o);
    }

	@Override
    public ImmutableListIterator<V> listIterator() {
    	return listIterator(0);
    }

	@Override
    public ImmutableListIterator<V> listIterator(int index) {
    	return ListIteratorImpl.newInstance(target, index);
    }

	@Override
	public ImmutableList.Builder<V> modify() {
		return ListBuilder.newInstance(this);
	}

	/* no op */
	@Override
	public V remove(int index) {
		Unsupported.unsupported();
		return null;
	}

	/* no op */
	@Override
	public boolean remove(Object o) {
		Unsupported.unsupported();
		return false;
	}

	/* no op */
	@Override
	public boolean removeAll(Collection<?> c) {
		Unsupported.unsupported();
		return false;
	}

	/* no op */
	@Override
	public boolean retainAll(Collection<?> c) {
		Unsupported.unsupported();
		return false;
	}

	/* no op */
	@Override
	public V set(int index, V element) {
		Unsupported.unsupported();
		return null;
	}

	@Override
	public int size() {
		return target.size();
	}

	@Override
	public List<V> subList(int fromIndex, int toIndex) {
		// The sub-list view goes through newInstance, so an empty range such as subList(2, 2)
		// returns the shared EMPTY instance instead of a new wrapper.
		List<V> subList = target.subList(fromIndex, toIndex);
		return newInstance(subList);
	}

	@Override
	public Object[] toArray() {
		return target.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return target.toArray(a);
	}

	@Override
	public String toString() {
		return target.toString();
	}

	/* non-API */
	
	static <V> ImmutableList<V> newInstance(Iterable<V> elements) {
        // Null is rejected before the emptiness test, so it is never mapped to EMPTY.
        if (elements == null) {
            throw new NullPointerException();
        }
        else if (NullOrEmpty.nullOrEmpty(elements)) {
            @SuppressWarnings("unchecked")
            ImmutableList<V> empty = (ImmutableList<V>)EMPTY;
            return empty;
        }
        else if (elements instanceof ImmutableList<?>) {
            @SuppressWarnings("unchecked")
            ImmutableList<V> immutable = (ImmutableList<V>)elements;
            return immutable;
        }
        else {
            return new ListImpl<V>(CollectionFactory.asList(elements));
        }
	}

    /**
     * Shared result for every empty input, built over a list of size zero.
     */
    final static ImmutableList<?> EMPTY = new ListImpl<>(CollectionFactory.list(0));
}
