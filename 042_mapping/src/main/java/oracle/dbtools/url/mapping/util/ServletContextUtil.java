/*
 * Reads the mapping from the request's service scope and reports whether it named no schema; only
 * a DatabaseURLMapping with a schema gives false.
 */
package oracle.dbtools.url.mapping.util;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;

/**
 * Reads what URL mapping found for a request.
 */
public final class ServletContextUtil {

	private ServletContextUtil() {
	}

	/**
	 * True unless the request was mapped to a schema: it was mapped to a pool only, or served by
	 * the node itself.
	 */
	public static boolean isSchemaLess(HttpServletRequest request) {
		Object scope = request.getAttribute(Services.SERVICES_ATTRIBUTE);
		// A missing scope attribute, or one of another type, counts as schema-less.
		if (!(scope instanceof Services)) {
			return true;
		}
		// Any mapping other than a DatabaseURLMapping, including none at all, counts as
		// schema-less.
		URLMapping mapping = ((Services) scope).select(URLMapping.class).getOrNull();
		if (mapping instanceof DatabaseURLMapping) {
			return ((DatabaseURLMapping) mapping).id().schema() == null;
		}
		return true;
	}
}
