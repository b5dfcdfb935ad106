/*
 * Declares the read-only view of a handler parsed from an XML module, and a fluent builder that
 * assembles one from its method, source, source type, page size, accepted media types and
 * parameters.
 */
package oracle.dbtools.rest.resource.modules.xml;

/**
 * A resource handler as declared in an XML resource module.
 */
public interface XMLResourceHandler {

	/**
	 * The media types the handler accepts, or null when it accepts any.
	 */
	Iterable<String> acceptable();

	XMLResourceHandlerContent content();

	String method();

	/**
	 * The page size, or -1 when none is set.
	 */
	int pageSize();

	Iterable<? extends XMLResourceParameter> parameters();

	/**
	 * The handler source type, for example json/collection.
	 */
	String type();

	/**
	 * Builds {@link XMLResourceHandler} instances.
	 */
	interface Builder {

		Builder acceptable(String... acceptable);

		Builder add(Iterable<? extends XMLResourceParameter> parameters);

		Builder add(XMLResourceParameter parameter);

		XMLResourceHandler build();

		/**
		 * Content can be given as a character sequence for plain text, or as a complete content
		 * value.
		 */
		Builder content(CharSequence content);

		Builder content(XMLResourceHandlerContent content);

		Builder method(String method);

		Builder pageSize(int pageSize);

		Builder type(String type);
	}
}
