package oracle.dbtools.rest.resource.jdbc;

import java.net.URI;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.http.versioning.APIVersion;
import oracle.dbtools.http.versioning.MetadataDocument;
import oracle.dbtools.rest.resource.ResourceIdentifiers;

/**
 * Utility class for constructing hyperlinks to data items or resource metadata.
 */
class ResourceHyperlinks {

	private final UriRequest uri;
	private final ResourceIdentifiers ids;
	private final boolean collection;
	private final FieldMetadata fields;
	private final APIDescription apiDescription;
	private final String describedBy;



	ResourceHyperlinks(
			final UriRequest uri, final ResourceIdentifiers ids,
			final FieldMetadata fields
	) {
		this(uri, ids, fields, null, null);
	}

	ResourceHyperlinks(
			final UriRequest uri, final ResourceIdentifiers ids,
			final FieldMetadata fields,
			final APIDescription apiDescription
			) {
		this(uri, ids, fields, apiDescription, null);
	}

	ResourceHyperlinks(
			final UriRequest uri, final ResourceIdentifiers ids,
			final FieldMetadata fields,
			final APIDescription apiDescription, final String describedBy
	) {
		this.uri = uri;
		this.ids = ids;
		this.fields = fields;
		// A path-info ending in a slash is a collection request, unless it was something like: /app/jdbc/item/data-id%2F
		this.collection = uri.getPathInfo().endsWith("/") && !uri.getRawPathInfo().endsWith("%2F");
		this.apiDescription = apiDescription;
		this.describedBy = describedBy;
	}

	/**
	 * Compute a URL that will retrieve the data for the ResultSet's current row from the database.
	 * <code>null</code> is returned if and only if no identifier fields are defined.
	 * @param rs Result set aligned to hyperlink source row. Not advanced.
	 * @return Link to hyperlink source row. May be <code>null</code>.
	 * @throws SQLException Failure extracting data from the result set.
	 */
	String itemSelfLink(
			final ResultSet rs
	) throws SQLException {

		// Without key fields there is nothing to identify the row, so the method returns null.
		if (fields.hasKeys()) {

			final List<Object> fields = new ArrayList<>(this.fields.keySize());

			// Named keys take precedence; positional key indices are used only when no names are
			// defined.
			if (this.fields.keys().size() > 0) {
				// we have key names so use them
				for (final String name : this.fields.keys()) {
					Object value = rs.getObject(name);
					DataType type = DataType.datatype(value);
					// The two loops accept different types: BYTE_ARRAY is only allowed for named
					// keys and ROWID only for indexed keys; any other type throws
					// IllegalStateException.
					switch (type) {
						case NULL: {
							break;
						}
						case NUMBER: {
							break;
						}
						case TIMESTAMP: {
							// Timestamps are re-read with getTimestamp so the encoded id uses
							// java.sql.Timestamp rather than a driver-specific value.
							value = rs.getTimestamp(name);
							break;
						}
						case BOOLEAN: {
							break;
						}
						case BYTE_ARRAY: {
							// Binary key values are turned into a string before encoding into the
							// id.
							value = PrimitiveTypes.string((byte[]) value);
							break;
						}
						case TEXT: {
							break;
						}
						default : {
							throw new IllegalStateException();
						}
					}
					fields.add(value);
				}
			} else {
				for (final int index : this.fields.keyIndices()) {
					Object value = rs.getObject(index);
					DataType type = DataType.datatype(value);
					switch (type) {
						case NULL: {
							break;
						}
						case NUMBER: {
							break;
						}
						case TIMESTAMP: {
							value = rs.getTimestamp(index);
							break;
						}
						case BOOLEAN: {
							break;
						}
						case TEXT: {
							break;
						}
						case ROWID: {
							value = rs.getRowId(index);
							break;
						}
						default : {
							throw new IllegalStateException();
						}
					}
					fields.add(value);
				}
			}
			// Key values are encoded in key order, so that order decides the shape of the item
			// URL.
			final String id = ids.encode(fields);
			return uri.resolveLocation(id);
		}
		return null;
	}

	/**
	 * Compute a URL that will retrieve metadata describing the SQL data representation of this
	 * request's database resource.
	 * @return Absolute URI. Never <code>null</code>.
	 */
	String metadata() {

		// When an API description is present, its documents take precedence over the
		// metadata-catalog path.
		if (null != this.apiDescription) {
			return apiDocumentURI();
		}

		final URI metadataCatalog = URIs.resolve(uri.getContextPathURI(), "metadata-catalog/");
		// The leading character of path-info, a slash, is dropped so the path resolves relative to
		// the catalog.
		String path = uri.getPathInfo().substring(1);
		if (!collection) {
			// Strip ID out of item URL
			final URI item = URIs.resolve(uri.getBaseURI(), "item");
			// For an item request the id segment is replaced by "item", so every item of a
			// resource shares one metadata URL.
			path = URIs.relativeTo(uri.getContextPathURI(), item);
		}
		return URIs.resolve(metadataCatalog, path).toASCIIString();

	}
	
	private String apiDocumentURI() {

		// A document named by describedBy wins when the API version provides one with a non-null
		// URI; otherwise the general catalog URI is used.
		if (null != this.describedBy) {
			final APIVersion version = this.apiDescription.version(this.uri);

			for (MetadataDocument metadataDocument : this.apiDescription.metadataDocuments(version)) {
				if (metadataDocument.name().equals(this.describedBy)) {
					URI documentURI = this.apiDescription.metadataDocumentURI(this.uri, metadataDocument);
					if (null != documentURI) {
						return documentURI.toASCIIString();
					}
				}
			}
		}
		
		return this.apiDescription.metadataCatalogURI(this.uri).toASCIIString();
	}

	/**
	 * Compute a URL that will retrieve metadata describing the SQL data representation of this
	 * request's database resource.
	 * @return Absolute URI. Never <code>null</code>.
	 */
	String alternate_metadata() {
		// Identical to the non-API branch of metadata(), but it never consults the API
		// description.
		final URI metadataCatalog = URIs.resolve(uri.getContextPathURI(), "metadata-catalog/");
		String path = uri.getPathInfo().substring(1);
		if (!collection) {
			// Strip ID out of item URL
			final URI item = URIs.resolve(uri.getBaseURI(), "item");
			path = URIs.relativeTo(uri.getContextPathURI(), item);
		}
		return URIs.resolve(metadataCatalog, path).toASCIIString();
	}

	/**
	 * Compute a link "self-reference" for this document.
	 * @return Absolute uri. Never <code>null</code>.
	 */
	String self() {
		return uri.getAbsoluteLocation();
	}

}
