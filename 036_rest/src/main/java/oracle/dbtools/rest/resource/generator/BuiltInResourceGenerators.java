/*
 * Holds only static helpers; the private constructor stops anyone from making an instance.
 */
package oracle.dbtools.rest.resource.generator;

/**
 * Facts about the resource generators built into the product.
 */
public final class BuiltInResourceGenerators {

	private BuiltInResourceGenerators() {
	}

	/**
	 * Whether the source type names a generator of an enabled database object, such as
	 * {@code object/collection}, whose handler source is the object's name.
	 */
	public static boolean isObjectGenerator(String sourceType) {
		// A case-sensitive prefix match: object/collection qualifies, while Object/collection and
		// null do not.
		return sourceType != null && sourceType.startsWith(OBJECT_PREFIX);
	}

	private static final String OBJECT_PREFIX = "object/";
}
