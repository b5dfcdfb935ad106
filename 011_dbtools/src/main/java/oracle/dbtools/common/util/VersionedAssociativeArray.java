/*
 * Declares a map whose changes are published as whole versions. A caller takes a builder of the
 * current version, changes it, and calls build to publish it; build fails if another version came
 * first.
 */
package oracle.dbtools.common.util;

/**
 * An {@link AssociativeArray} that is changed by publishing new versions of its content. Readers
 * always see a whole version and never block.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public interface VersionedAssociativeArray<K, V> extends AssociativeArray<K, V> {

	/**
	 * @return a builder holding the current version; its {@link VersionedBuilder#build()} publishes
	 *         the next version, and fails with
	 *         {@link java.util.ConcurrentModificationException} if another version was published in
	 *         between
	 */
	VersionedBuilder<K, V> versionBuilder();

	/**
	 * Builds the next version of a {@link VersionedAssociativeArray}.
	 */
	interface VersionedBuilder<K, V> extends AssociativeArrayBuilder<VersionedBuilder<K, V>, K, V> {
		/**
		 * Narrows the return type so the published result is again a versioned array.
		 */
		@Override
		VersionedAssociativeArray<K, V> build();
	}
}
