/*
 * Hands out one shared instance each of the list, set, map and multi map factories, held in their
 * INSTANCE fields.
 */
package oracle.dbtools.common.immutables;

/**
 * Entry point to the immutable collections: builders and factories of lists, sets, maps and multi
 * maps.
 * <p>
 * The builders are handed out raw, so that they take their element types from where they are
 * used: <code>ImmutableSet.Builder&lt;String&gt; b = Immutables.sets().builder()</code> and
 * <code>List&lt;String&gt; l = Immutables.lists().builder().add("a").build()</code> both work.
 * </p>
 */
public final class Immutables {
	private Immutables() {
	}

	/**
	 * Returns the same Lists object on every call, so no factory is made per use.
	 */
	public static Lists lists() {
		return Lists.INSTANCE;
	}

	public static Maps maps() {
		return Maps.INSTANCE;
	}

	public static MultiMaps multiMaps() {
		return MultiMaps.INSTANCE;
	}

	public static Sets sets() {
		return Sets.INSTANCE;
	}
}
