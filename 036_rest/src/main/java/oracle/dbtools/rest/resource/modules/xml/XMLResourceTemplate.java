/*
 * Exposes a parsed template's URI pattern, entity tag, priority and handlers. Its builder sets
 * those values and adds handlers one at a time or several at once from an iterable.
 */
package oracle.dbtools.rest.resource.modules.xml;

/**
 * A resource template as declared in an XML resource module: a URI pattern and its handlers.
 */
public interface XMLResourceTemplate {

	String etag();

	Iterable<? extends XMLResourceHandler> handlers();

	String pattern();

	int priority();

	/**
	 * Builds {@link XMLResourceTemplate} instances.
	 */
	interface Builder {

		Builder add(Iterable<? extends XMLResourceHandler> handlers);

		Builder add(XMLResourceHandler handler);

		XMLResourceTemplate build();

		Builder etag(String etag);

		Builder pattern(String pattern);

		Builder priority(int priority);
	}
}
