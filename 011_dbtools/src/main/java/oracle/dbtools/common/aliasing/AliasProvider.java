package oracle.dbtools.common.aliasing;

/**
 * Knows the aliases of a set of {@link Aliasable}s.
 */
public interface AliasProvider {
	/**
	 * @return the alias of the aliasable
	 */
	String getAlias(Aliasable aliasable);
}
