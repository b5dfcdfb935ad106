/*
 * Holds the per-resource settings that the JDBC item and callable renderers share, fixed at
 * construction and read through package-private accessors. It also does two lookups at request
 * time: the API description that dispatch left on the request, and the resource bundle for the
 * request's locale. Both return null rather than fail when nothing is found. fieldMetadata builds
 * fresh key and ignore metadata for each result set.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.dispatch.HasCommonMetaData;
import oracle.dbtools.http.versioning.APIDescription;

/**
 * The settings JSON resources rendered from JDBC results share: which fields are keys or left out,
 * whether the resource may be edited, and its links.
 */
abstract class JDBCResourceImpl {

	JDBCResourceImpl(boolean editable, boolean hasMetadata, boolean includeKeyFields, Set<String> keyFields,
			Set<String> ignoreFields, ItemFilter itemFilter, boolean includeLinks, String parent, String resourceBundle,
			boolean mapItemToRootObject) {
		this.editable = editable;
		this.hasMetadata = hasMetadata;
		this.includeKeyFields = includeKeyFields;
		// The sets are stored as given, not copied; the builders shown pass immutable ones.
		this.keyFields = keyFields;
		this.ignoreFields = ignoreFields;
		this.itemFilter = itemFilter;
		this.includeLinks = includeLinks;
		this.parent = parent;
		this.resourceBundle = resourceBundle;
		this.mapItemToRootObject = mapItemToRootObject;
	}

	/**
	 * The API the request was dispatched to, as recorded by dispatch on the request, or null.
	 */
	APIDescription apiDescription(HttpServletRequest request) {
		// Any other value under the attribute gives null, as does no value at all or a score
		// without common metadata.
		Object score = request.getAttribute(DISPATCH_SCORE);
		if (score instanceof HasCommonMetaData) {
			HasCommonMetaData metadata = (HasCommonMetaData) score;
			if (metadata.common() != null) {
				return metadata.common().apiDescription();
			}
		}
		return null;
	}

	boolean editable() {
		return editable;
	}

	/**
	 * The key and ignored fields of the result set's rows.
	 */
	FieldMetadata fieldMetadata(ResultSet rs) throws SQLException {
		// A new FieldMetadata is made for each result set because it is built from that result
		// set.
		return new FieldMetadata(keyFields, ignoreFields, includeKeyFields, rs);
	}

	boolean hasMetadata() {
		return hasMetadata;
	}

	Set<String> ignoreFields() {
		return ignoreFields;
	}

	boolean includeKeyFields() {
		return includeKeyFields;
	}

	boolean includeLinks() {
		return includeLinks;
	}

	ItemFilter itemFilter() {
		return itemFilter;
	}

	Set<String> keyFields() {
		return keyFields;
	}

	boolean mapItemToRootObject() {
		return mapItemToRootObject;
	}

	String parent() {
		return parent;
	}

	String resourceBundle() {
		return resourceBundle;
	}

	/**
	 * The resource bundle for the locale, or null when none is named or it cannot be found.
	 */
	ResourceBundle resourceBundle(Locale locale) {
		if (resourceBundle == null) {
			return null;
		}
		try {
			// A null locale falls back to the JVM default, and the bundle is looked up with the
			// concrete class's loader.
			return ResourceBundle.getBundle(resourceBundle, locale == null ? Locale.getDefault() : locale,
					getClass().getClassLoader());
		} catch (MissingResourceException e) {
			// A missing bundle gives null, so rendering goes on without one instead of failing the
			// request.
			return null;
		}
	}

	private static final String DISPATCH_SCORE = "oracle.dbtools.http.servlet.dispatch.score";

	private final boolean editable;
	private final boolean hasMetadata;
	private final Set<String> ignoreFields;
	private final boolean includeKeyFields;
	private final boolean includeLinks;
	private final ItemFilter itemFilter;
	private final Set<String> keyFields;
	private final boolean mapItemToRootObject;
	private final String parent;
	private final String resourceBundle;
}
