package oracle.dbtools.common.immutables;

/**
 * Entry point to the immutable collections: builders and factories of lists, sets, maps and multi
 * maps.
 */
public final class Immutables {
	private Immutables() {
	}

	public static <V> Lists<V> lists() {
		return Lists.instance();
	}

	/**
	 * Raw, so that a chained builder such as maps().builder().add(k, v).build() can be assigned to
	 * a map of any key and value types; explicit type arguments, maps&lt;K, V&gt;(), are ignored.
	 */
	@SuppressWarnings("rawtypes")
	public static Maps maps() {
		return Maps.instance();
	}

	public static <K, V> MultiMaps<K, V> multiMaps() {
		return MultiMaps.instance();
	}

	public static <V> Sets<V> sets() {
		return Sets.instance();
	}
}
