package oracle.dbtools.common.aliasing;

/**
 * Something named, such as a column, that is shown under an alias, such as a JSON property name.
 */
public interface Aliasable {
	/**
	 * @return the name
	 */
	String name();

	/**
	 * @return the alias given explicitly, or <code>null</code> to have one generated
	 */
	String aliasing();
}
