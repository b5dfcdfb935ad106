/*
 * Declares the resource that writes a call's outbound parameters as one JSON object, together with
 * its builder. Every builder setter returns the builder, so the settings can be chained before
 * build.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.rest.resource.CollectionResource;

/**
 * A JSON resource rendered from the outbound parameters of a call: each parameter is a property,
 * and the outbound headers are set on the response.
 */
public interface JDBCCallableItemResource extends CollectionResource<JDBCResourcesProvider.CallResults> {

	@Override
	void generate(HttpServletRequest request, HttpServletResponse response, JDBCResourcesProvider.CallResults result)
			throws IOException;

	/**
	 * Builds {@link JDBCCallableItemResource} instances.
	 */
	interface Builder extends CollectionResource.Builder {

		@Override
		JDBCCallableItemResource build();

		Builder editable(boolean editable);

		Builder hasMetadata(boolean hasMetadata);

		@Override
		Builder ignoreFields(Iterable<String> fields);

		/**
		 * These names are added to those given before; they do not replace them.
		 */
		Builder ignoreFields(String... fields);

		/**
		 * When false, names given to keyFields are dropped from the object in the same way ignored
		 * fields are.
		 */
		Builder includeKeyFields(boolean includeKeyFields);

		Builder keyFields(Iterable<String> keyFields);

		Builder keyFields(String... keyFields);

		@Override
		Builder resourceBundle(String resourceBundle);
	}
}
