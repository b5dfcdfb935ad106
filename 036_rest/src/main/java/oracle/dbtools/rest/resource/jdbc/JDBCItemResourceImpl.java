/*
 * Renders a single row. generate builds the field metadata, moves to the first row, and fails with
 * not found when there is no row or the item filter ignores it. It then builds links through
 * ResourceHyperlinks, sets the JSON content type, and writes the row and links through
 * JSONItemWriter, passing the filter and the root-mapping option along. Only the first row is
 * read. All settings live in JDBCResourceImpl and are fixed at construction.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.hyperlinks.HyperlinkSet;
import oracle.dbtools.common.hyperlinks.Hyperlinks;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;

/**
 * Streams the first row of a JDBC result set as one JSON object, with its links: self, edit when
 * editable, describedby when it has metadata and collection when it has a parent.
 */
class JDBCItemResourceImpl extends JDBCResourceImpl implements JDBCItemResource {

	JDBCItemResourceImpl(Dependencies deps, boolean editable, boolean hasMetadata, boolean includeKeyFields,
			ImmutableSet<String> ignoreFields, ImmutableSet<String> keyFields, ItemFilter itemFilter,
			boolean includeLinks, String parent, String resourceBundle, boolean mapItemToRootObject) {
		super(editable, hasMetadata, includeKeyFields, keyFields, ignoreFields, itemFilter, includeLinks, parent,
				resourceBundle, mapItemToRootObject);
		this.deps = deps;
	}

	@Override
	public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs) throws IOException {
		UriRequest uri = UriRequest.uriRequest(request);
		try {
			// The field metadata is built before the cursor moves, and its ignored set is what
			// columns() leaves out of the item.
			FieldMetadata fields = fieldMetadata(rs);
			if (!rs.next()) {
				// An empty result is reported as not found rather than written as an empty object.
				throw new JDBCItemDoesNotExistException();
			}
			Map<String, Object> item = deps.resultSets.columns(rs, fields.ignored());
			ItemFilter itemFilter = itemFilter();
			// The filter runs before anything is written, so an ignored row gives a plain not
			// found with no output.
			if (itemFilter != null && itemFilter.ignore(item)) {
				throw new JDBCItemDoesNotExistException();
			}
			ResourceHyperlinks hyperlinks = new ResourceHyperlinks(uri, deps.ids, fields, apiDescription(request));
			HyperlinkSet.Builder links = Hyperlinks.setBuilder();
			if (includeLinks()) {
				// The edit link reuses the self href, so the item is edited at the same URI it is
				// read from.
				String self = hyperlinks.self();
				links.add("self", self);
				if (editable()) {
					links.add("edit", self);
				}
				if (hasMetadata()) {
					// This link comes from ResourceHyperlinks, which was given the request URI,
					// the field metadata and the dispatched API description.
					links.add("describedby", hyperlinks.metadata());
				}
				if (parent() != null) {
					links.add("collection", parent());
				}
			}
			// The content type is set before getWriter, as the servlet API requires for its
			// charset to apply, and only after the item is known to exist.
			response.setContentType(ContentTypes.JSON.mediaType());
			JSONWriter json = deps.json.jsonWriter(response.getWriter());
			JSONItemWriter writer = new JSONItemWriter(deps, uri, json,
					resourceBundle(Localization.choose(request).locale()));
			writer.writeItem(item, links.build(), JSONItemWriter.Options.builder().itemFilter(itemFilter)
					.mapItemToRootObject(mapItemToRootObject()).build());
		} catch (SQLException e) {
			// SQL errors from the cursor, the column read or the writer all go through
			// ResourceGeneratorErrors.
			throw ResourceGeneratorErrors.getInstance().handle(e);
		}
	}

	/**
	 * Builds item resources. Defaults are editable, without metadata, with key fields and links included.
	 */
	static class Builder implements JDBCItemResource.Builder {

		Builder(Dependencies deps) {
			this.deps = deps;
		}

		@Override
		public JDBCItemResource build() {
			return new JDBCItemResourceImpl(deps, editable, hasMetadata, includeKeyFields, ignoreFields.build(),
					keyFields.build(), itemFilter, includeLinks, parent, resourceBundle, mapItemToRootObject);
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
		public Builder includeLinks(boolean includeLinks) {
			this.includeLinks = includeLinks;
			return this;
		}

		@Override
		public Builder itemFilter(ItemFilter itemFilter) {
			this.itemFilter = itemFilter;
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
		public Builder mapItemToRootObject(boolean mapItemToRootObject) {
			this.mapItemToRootObject = mapItemToRootObject;
			return this;
		}

		@Override
		public Builder parent(String parent) {
			this.parent = parent;
			return this;
		}

		@Override
		public Builder resourceBundle(String resourceBundle) {
			this.resourceBundle = resourceBundle;
			return this;
		}

		private final Dependencies deps;
		private boolean editable = true;
		/**
		 * Unlike the callable builder, metadata is off by default here, so no describedby link is
		 * added unless it is asked for.
		 */
		private boolean hasMetadata;
		private final ImmutableSet.Builder<String> ignoreFields = Immutables.sets().builder();
		private boolean includeKeyFields = true;
		private boolean includeLinks = true;
		/**
		 * Null means every row is shown and nothing is filtered.
		 */
		private ItemFilter itemFilter;
		private final ImmutableSet.Builder<String> keyFields = Immutables.sets().builder();
		private boolean mapItemToRootObject;
		private String parent;
		private String resourceBundle;
	}

	private final Dependencies deps;
}
