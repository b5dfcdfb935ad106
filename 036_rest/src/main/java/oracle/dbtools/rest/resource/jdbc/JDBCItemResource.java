/*
 * Declares the resource that renders one row as a JSON object, together with its chained builder,
 * whose settings control the links, the fields written and row filtering.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.rest.resource.CollectionResource;

/**
 * A JSON resource rendered from the first row of a result set.
 */
public interface JDBCItemResource extends CollectionResource<ResultSet> {

	/**
	 * Writes the first row of the result set as a JSON object.
	 *
	 * @throws JDBCItemDoesNotExistException when the result set has no row
	 */
	@Override
	void generate(HttpServletRequest request, HttpServletResponse response, ResultSet result) throws IOException;

	/**
	 * Builds {@link JDBCItemResource} instances.
	 */
	interface Builder extends CollectionResource.Builder {

		@Override
		JDBCItemResource build();

		Builder editable(boolean editable);

		Builder hasMetadata(boolean hasMetadata);

		@Override
		Builder ignoreFields(Iterable<String> fields);

		Builder ignoreFields(String... fields);

		Builder includeKeyFields(boolean includeKeyFields);

		/**
		 * When false, JDBCItemResourceImpl writes none of the self, edit, describedby or
		 * collection links.
		 */
		Builder includeLinks(boolean includeLinks);

		/**
		 * A filter that ignores the row turns the response into not found, the same as an empty
		 * result.
		 */
		Builder itemFilter(ItemFilter filter);

		Builder keyFields(Iterable<String> keyFields);

		Builder keyFields(String... keyFields);

		Builder mapItemToRootObject(boolean mapItemToRootObject);

		/**
		 * The link of the collection the item belongs to, or null.
		 */
		Builder parent(String parent);

		@Override
		Builder resourceBundle(String resourceBundle);
	}
}
