/*
 * Holds one catalog entry as Jackson reads it through the annotated constructor. The version range
 * is kept as the raw introducedSince and removedSince strings, and all values are kept as given
 * except the alias, which is derived. Instances expose only accessors and never change after
 * construction.
 */
package oracle.dbtools.rest.versioning;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A metadata document an API lists in its catalog, such as its OpenAPI description: its name, the
 * alias it is reached by under the metadata catalog, its media type and resource path, and the
 * API versions it belongs to.
 */
public final class APICatalogDocument {

	@JsonCreator
	APICatalogDocument(@JsonProperty("name") String name, @JsonProperty("alias") String alias,
			@JsonProperty("mediaType") String mediaType, @JsonProperty("path") String path,
			@JsonProperty("introducedSince") String introducedSinceVersionNumber,
			@JsonProperty("removedSince") String removedSinceVersionNumber) {
		this.name = name;
		// An entry without an alias is reached by its name: for name openapi and no alias, alias()
		// returns openapi.
		this.alias = alias == null ? name : alias;
		this.mediaType = mediaType;
		this.path = path;
		this.introducedSinceVersionNumber = introducedSinceVersionNumber;
		this.removedSinceVersionNumber = removedSinceVersionNumber;
	}

	public String alias() {
		return alias;
	}

	/**
	 * The version number the document appears in, or null.
	 */
	public String introducedSinceVersionNumber() {
		return introducedSinceVersionNumber;
	}

	public String mediaType() {
		return mediaType;
	}

	public String name() {
		return name;
	}

	/**
	 * The class loader resource holding the document.
	 */
	public String path() {
		return path;
	}

	/**
	 * The version number the document is gone from, or null.
	 */
	public String removedSinceVersionNumber() {
		return removedSinceVersionNumber;
	}

	@Override
	public String toString() {
		// Leaves out the media type and version range.
		return "APICatalogDocument [name=" + name + ", alias=" + alias + ", path=" + path + "]";
	}

	private final String alias;
	private final String introducedSinceVersionNumber;
	private final String mediaType;
	private final String name;
	private final String path;
	private final String removedSinceVersionNumber;
}
