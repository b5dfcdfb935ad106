package oracle.dbtools.rest.resource.generator.object;

/**
 * How a generated statement binds a value.
 */
enum BasicAction {
	/**
	 * The value is bound as it is given, as {@code :name}.
	 */
	P_DEFAULT
}
