/*
 * Renders the outbound parameters of an executed call. generate copies the parameter map, dropping
 * ignored names and, when key fields are not included, key names as well. It then passes the copy
 * to JSONItemWriter with the resource bundle for the request's locale and an empty link set. The
 * constructor fixes the shared settings a call result has no use for: no item filter, no links, no
 * parent and no root mapping. The nested Builder collects the settings and makes a new resource on
 * each build.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.hyperlinks.Hyperlinks;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;

/**
 * Streams the outbound parameters of a call as one JSON object, one property per parameter alias,
 * leaving out the ignored fields (and the key fields, unless they are included). The caller sets
 * the response status, headers and content type.
 */
class JDBCCallableItemResourceImpl extends JDBCResourceImpl implements JDBCCallableItemResource {

	JDBCCallableItemResourceImpl(Dependencies deps, boolean editable, boolean hasMetadata, boolean includeKeyFields,
			ImmutableSet<String> ignoreFields, ImmutableSet<String> keyFields, String resourceBundle) {
		// The null and false arguments fill the item filter, includeLinks, parent and
		// mapItemToRootObject slots, in the order JDBCResourceImpl takes them.
		super(editable, hasMetadata, includeKeyFields, keyFields, ignoreFields, null, false, null, resourceBundle,
				false);
		this.deps = deps;
	}

	@Override
	public void generate(HttpServletRequest request, HttpServletResponse response,
			JDBCResourcesProvider.CallResults results) throws IOException {
		// A LinkedHashMap keeps the parameters in the order they are iterated, so the properties
		// are written in that order.
		Map<String, Object> item = new LinkedHashMap<>();
		for (Map.Entry<String, Object> parameter : results.parameters().entrySet()) {
			String name = parameter.getKey();
			// Ignored names are always dropped; key names are dropped only when includeKeyFields
			// is false. For OUT parameters ID and NAME, with keyFields ID and includeKeyFields
			// false, the object holds only NAME.
			if (ignoreFields().contains(name) || (!includeKeyFields() && keyFields().contains(name))) {
				continue;
			}
			item.put(name, parameter.getValue());
		}
		try {
			// The writer wraps the response writer directly, so the caller must set the content
			// type before this; the servlet API fixes the character encoding once getWriter is
			// called.
			JSONWriter json = deps.json.jsonWriter(response.getWriter());
			JSONItemWriter writer = new JSONItemWriter(deps, UriRequest.uriRequest(request), json,
					resourceBundle(Localization.choose(request).locale()));
			// The object is written with an empty link set, so no links are given for it.
			writer.writeItem(item, Hyperlinks.setBuilder().build());
		} catch (SQLException e) {
			// SQL errors raised while writing are mapped by ResourceGeneratorErrors and thrown
			// from here.
			throw ResourceGeneratorErrors.getInstance().handle(e);
		}
	}

	/**
	 * Builds callable item resources. Defaults are editable, with metadata and key fields included.
	 */
	static class Builder implements JDBCCallableItemResource.Builder {

		Builder(Dependencies deps) {
			this.deps = deps;
		}

		@Override
		public JDBCCallableItemResource build() {
			return new JDBCCallableItemResourceImpl(deps, editable, hasMetadata, includeKeyFields, ignoreFields.build(),
					keyFields.build(), resourceBundle);
		}

		@Override
		public Builder editable(boolean editable) {
			this.editable = editable;
			return this;
		}

		@Override
		public Builder hasMetadata(boolean hasMetadata) {
			this.hasMetadata = hasMetadata;
			return this;
		}

		@Override
		public Builder ignoreFields(Iterable<String> fields) {
			// Names accumulate: each call adds to the names given before.
			this.ignoreFields.add(fields);
			return this;
		}

		@Override
		public Builder ignoreFields(String... fields) {
			return ignoreFields(Iterables.iterable(fields));
		}

		@Override
		public Builder includeKeyFields(boolean includeKeyFields) {
			this.includeKeyFields = includeKeyFields;
			return this;
		}

		@Override
		public Builder keyFields(Iterable<String> fields) {
			this.keyFields.add(fields);
			return this;
		}

		@Override
		public Builder keyFields(String... fields) {
			return keyFields(Iterables.iterable(fields));
		}

		@Override
		public Builder resourceBundle(String resourceBundle) {
			this.resourceBundle = resourceBundle;
			return this;
		}

		private final Dependencies deps;
		private boolean editable = true;
		private boolean hasMetadata = true;
		private final ImmutableSet.Builder<String> ignoreFields = Immutables.sets().builder();
		private boolean includeKeyFields = true;
		private final ImmutableSet.Builder<String> keyFields = Immutables.sets().builder();
		private String resourceBundle;
	}

	private final Dependencies deps;
}
