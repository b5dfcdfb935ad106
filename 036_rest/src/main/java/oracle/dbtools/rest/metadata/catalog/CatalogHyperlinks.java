/*
 * Builds catalog links by prefixing a path with ^/ and the catalog segment, after stripping one
 * leading slash. isItemMetadata and metadataCatalog(path, true) convert between the item route
 * ending :id and the metadata path ending item. The class has no state, so any instance gives the
 * same results.
 */
package oracle.dbtools.rest.metadata.catalog;

/**
 * The links of the metadata and OpenAPI catalogs, relative to the root of the schema the request
 * is for: they start with {@code ^/}, which {@code UriRequest.resolveLocation} resolves against the
 * context path.
 */
public class CatalogHyperlinks {

	/**
	 * The path of an item's metadata, {@code <collection>/item}, as the pattern of the item route:
	 * {@code <collection>/:id}; null when the path is not an item's metadata.
	 */
	public String isItemMetadata(String path) {
		if (path == null || !path.endsWith(ITEM_SEGMENT)) {
			return null;
		}
		// Example: "/emp/item" ends with "/item"; its length 9 minus ITEM 4 keeps "/emp/", giving
		// "/emp/:id". Null, or "item" with no slash before it, gives null.
		return path.substring(0, path.length() - ITEM)  + ":id";
	}

	/**
	 * The resource a catalog entry describes.
	 */
	public String describes(String path) {
		return "^/" + relative(path);
	}

	/**
	 * The metadata catalog.
	 */
	public String metadataCatalog() {
		return METADATA_CATALOG;
	}

	/**
	 * The metadata of the resource at the path: of its items when isItem.
	 */
	public String metadataCatalog(String path, boolean isItem) {
		String resource = relative(path);
		if (isItem && resource.endsWith(":id")) {
			// Example: path "/emp/:id" with isItem true becomes "emp/:id", then "emp/item", giving
			// "^/metadata-catalog/emp/item". Without isItem, or with no trailing :id, the path is
			// kept as it is.
			resource = resource.substring(0, resource.length() - ":id".length()) + "item";
		}
		return METADATA_CATALOG + resource;
	}

	/**
	 * The OpenAPI description of the module at the base path.
	 */
	public String openApiCatalog(String basePath) {
		return OPEN_API_CATALOG + relative(basePath);
	}

	private static String relative(String path) {
		if (path == null) {
			return "";
		}
		// Only one leading slash is removed, so "//x" becomes "/x". A null path becomes "", so
		// describes(null) gives "^/".
		return path.startsWith("/") ? path.substring(1) : path;
	}

	private static final int ITEM = "item".length();
	private static final String ITEM_SEGMENT = "/item";
	private static final String METADATA_CATALOG = "^/metadata-catalog/";
	private static final String OPEN_API_CATALOG = "^/open-api-catalog/";
}
