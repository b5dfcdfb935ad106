/*
 * Narrows the return type of iterator to ImmutableIterator, whose default remove refuses the
 * change.
 */
package oracle.dbtools.common.immutables;

import java.util.Collection;

/**
 * A collection that cannot be changed. Its mutators throw {@link UnsupportedOperationException}.
 */
public interface ImmutableCollection<V> extends Collection<V> {
	@Override
	ImmutableIterator<V> iterator();
}
