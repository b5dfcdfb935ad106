/*
 * Describes an API document by its name, catalog alias, media type, class path resource and the
 * API version it first appears in.
 */
package oracle.dbtools.http.versioning;

/**
 * A document describing an API, such as its OpenAPI description, served from the class path.
 */
public interface MetadataDocument {

	String name();

	/**
	 * The path of the document below the API's metadata catalog.
	 */
	String alias();

	String mediaType();

	/**
	 * The class path resource holding the document.
	 */
	String path();

	APIVersion introducedSince();
}
