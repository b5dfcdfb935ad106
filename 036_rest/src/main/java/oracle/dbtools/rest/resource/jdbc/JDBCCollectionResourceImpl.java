/*
 * Streams a JDBC result set as a JSON collection document. The document is one object holding an
 * optional column metadata array, an items array written row by row, then hasMore, limit and
 * offset when paginated, count, and optional links. The servlet-facing generate overloads set the
 * JSON content type and resolve the API description and request locale. They then pass to one
 * package-level generate that does the writing. That method consults the PaginationState made by
 * startPagination for every row, and all settings are final, set through the nested Builder.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.common.hyperlinks.HyperlinkSet;
import oracle.dbtools.common.hyperlinks.Hyperlinks;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.pagination.impl.PaginationMetadataImpl;

/**
 * Holds the settings fixed when it is built; generate reads them but never changes them.
 */
class JDBCCollectionResourceImpl extends JDBCResourceImpl implements JDBCCollectionResource {

    /**
     * The settings shared with item resources go to the superclass; the six collection-specific
     * values are kept in this class's final fields.
     */
    JDBCCollectionResourceImpl(
    		Dependencies deps,
            boolean editable, 
            boolean hasMetadata,
            boolean includeKeyFields,
            Set<String> ignoreFields,
            Set<String> keyFields,
            long pageSize,
            ItemFilter itemFilter,
            boolean includeLinks,
            String parent,
            boolean createHyperLinks,
            boolean includeResultSetMetaData,
            String describedBy,
            String resourceBundle,
            boolean mapItemToRootObject,
            boolean numberAsString) {
        super(editable, hasMetadata, includeKeyFields, keyFields, ignoreFields, itemFilter, includeLinks, parent, resourceBundle, mapItemToRootObject);
        this.deps = deps;
        this.pageSize = pageSize;
        this.createHyperLinks = createHyperLinks;
        this.includeResultSetMetaData = includeResultSetMetaData;
        this.describedBy = describedBy;
        this.numberAsString = numberAsString;
    }
    
    public String describedBy() {
    	return this.describedBy;
    }
    
    /**
     * Writes the whole result set unpaginated by passing PaginationState.NOT_PAGINATED to the
     * paginated overload.
     */
    @Override
    public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet results) 
    		throws IOException {
        generate(request, response, results, PaginationState.NOT_PAGINATED);
    }

    /**
     * The content type is set before getWriter is called, because the servlet API ignores charset
     * changes made after the writer has been obtained.
     */
    @Override
    public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs, PaginationState state) 
    		throws IOException {
    	UriRequest uri = UriRequest.uriRequest(request);
        response.setContentType(ContentTypes.JSON.mediaType());
        Appendable out = response.getWriter();
        APIDescription apiDescription = apiDescription(request);
        generate(uri, out, state, rs, apiDescription, Localization.choose(request).locale());
    }

    /**
     * Uses no API description and the JVM default locale, so the resource bundle is resolved for
     * Locale.getDefault() rather than for a request.
     */
    void generate(UriRequest uri, Appendable out, PaginationState state, ResultSet rs) {
    	generate(uri, out, state, rs, null, Locale.getDefault());
    }
    
    /**
     * Any SQLException raised while reading metadata or rows is converted by
     * ResourceGeneratorErrors into an unchecked error. JSON already written before the failure
     * stays in the output.
     */
    void generate(UriRequest uri, Appendable out, PaginationState state, ResultSet rs, APIDescription apiDescription, Locale locale) {
    	try {
    		// Field metadata is computed once and reused both for building self links and for the
    		// ignored-column set applied to every row.
    		FieldMetadata fields = fieldMetadata(rs);
    		ResourceHyperlinks hyperlinks = new ResourceHyperlinks(
        			uri,
        			deps.ids,
        			fields,
        			apiDescription,
        			describedBy());
    		
    		JSONWriter json = deps.json.jsonWriter(out);
    		ItemFilter itemFilter = itemFilter();
    		boolean includeLinks = includeLinks();
        	
        	json.startObject();
        	
        	// When enabled, the metadata array is written before items, so it is the first
        	// property of the object.
        	if (includeResultSetMetaData) {
        		resultSetMetaData(json, rs);
        	}
        	
        	json.propertyName("items");
        	json.startArray();
        	JSONItemWriter writer = new JSONItemWriter(deps, uri, json, resourceBundle(locale));
        	// position starts at the requested offset and advances only when a row is written, and
        	// count tracks the same rows from zero. A row dropped by the item filter advances
        	// neither.
        	long position = state.offset();
        	long count = 0;
            boolean hasMore = false;
        	// rs.next() is evaluated before state.finished(), so the cursor moves one row further
        	// even when the state reports finished. Any row that showItem rejects at the current
        	// position is not written and sets hasMore to true.
        	while (rs.next() && !state.finished()) {
        		if (state.showItem(position)) {
            		// Columns listed as ignored by the field metadata are left out of the map, and
            		// numberAsString is passed through to the column conversion.
            		Map<String, Object> item = deps.resultSets.columns(rs, fields.ignored(), numberAsString);
            		// The filter sees the converted column map, and a rejected row is skipped by
            		// continue before any counter changes.
            		if (itemFilter != null && itemFilter.ignore(item))
            			continue;
            		
            		HyperlinkSet.Builder links = Hyperlinks.setBuilder();
            		// No self link is added when itemSelfLink returns null, which leaves the
            		// item's link set empty.
            		String href = hyperlinks.itemSelfLink(rs);
            		if (href != null) {
            			links.add("self", href);
            		}
            		// Options are rebuilt for each row from the same resource-wide settings.
            		writer.writeItem(item, links.build(), JSONItemWriter.Options.builder().itemFilter(itemFilter).
                            createHyperLinks(createHyperLinks).mapItemToRootObject(mapItemToRootObject()).build());
            		count++;
            		position++;
        		}
        		else 
        			hasMore = true;
        	}
        	json.endArray();
        	json.propertyName("hasMore");
        	json.value(hasMore);
        	// limit and offset are written only for a positive limit, so an unpaginated result
        	// omits both. The reported limit is one less than state.limit(); for example, a state
        	// limit of 26 is written as 25.
        	if (state.limit() > 0) {
        		json.propertyName("limit");
                json.value(state.limit()-1);
                json.propertyName("offset");
                json.value(state.offset());
        	}
        	json.propertyName("count");
        	json.value(count);
        	
    		String self = hyperlinks.self();
        	// edit reuses the self URI and is null when the resource is not editable, so
        	// writeLinks drops that pair.
        	String edit = editable() ? self: null;
        	String next = state.next();
        	String prev = state.previous();
        	// This local value is the metadata link from hyperlinks, not the describedBy field. It
        	// is null unless hasMetadata() is true.
        	String describedBy = hasMetadata() ? hyperlinks.metadata() : null;
        	String first = state.first();
        	// writeLinks skips every pair whose rel or href is null, so absent first, next or prev
        	// links simply do not appear.
        	if (includeLinks)        		
        		writeLinks(json, "self", self, "edit", edit, "describedby", describedBy, "first", first, "next", next, "prev", prev);
        	
        	json.endObject();
    	} catch (SQLException e) {
            throw ResourceGeneratorErrors.getInstance().handle(e);
        }
    }
    
    /**
     * Writes one object per column except RN___ and CURRENT_SCN___. Each object carries the
     * column's name, an aliased JSON name, its type and class names, precision, scale and
     * nullability.
     */
    private void resultSetMetaData(JSONWriter json, ResultSet rs) 
    		throws SQLException {
        json.propertyName("metadata");
        json.startArray();
        
        ResultSetMetaData metadata = rs.getMetaData();
        int colCount = metadata.getColumnCount();
       
        // use table alias to avoid collisions and SQL keywords, ie. 'order'
        AliasingGenerator ag = AliasingGenerator.ALIASINGGENERATOR;
        // The keys are the column names and every value is null, because the map only supplies the
        // names to alias; duplicate column names collapse into one entry.
        Map<String, String> names = new HashMap<String, String>();
        for (int col = 1; col <= colCount; col++)
        	names.put(metadata.getColumnName(col), null);
        
        ImmutableMap<String, String> name2Alias =
            ag.generateAliasings(AliasingGenerator.NAME2ALIASING, names);
        
        JDBCDataTypeFactory dtFactory = JDBCDataTypeFactory.getInstance();
        // The connection is needed so the data type factory can look up per-column type overrides.
        Connection connection = rs.getStatement().getConnection();
        
        for (int col = 1; col <= colCount; col++) {
        	// Hide shadow columns CURRENT_SCN___ and RN___
        	if (metadata.getColumnName(col).equals("RN___") || metadata.getColumnName(col).equals("CURRENT_SCN___"))
        		continue;

        	String columnClassName = columnClassName(dtFactory, connection, metadata, col);
        	
        	json.startObject();
            json.property("columnName", metadata.getColumnName(col));
            json.property("jsonColumnName", name2Alias.get(metadata.getColumnName(col)));
            json.property("columnTypeName", metadata.getColumnTypeName(col));
            json.property("columnClassName", columnClassName);
            json.propertyName("precision");
            json.value(metadata.getPrecision(col));
            json.propertyName("scale");
            json.value(metadata.getScale(col));
            json.propertyName("isNullable");
            json.value(metadata.isNullable(col));
            json.endObject();
        }
        json.endArray();
    }

	/**
	 * Prefers the implementation class name of a data type override for this column. It falls back
	 * to the driver's getColumnClassName when there is no override or the override has no class
	 * name.
	 */
	private String columnClassName(JDBCDataTypeFactory dtFactory,
			Connection connection, ResultSetMetaData metadata, int col)
			throws SQLException {
		oracle.dbtools.raptor.datatypes.DataType dataType = dtFactory.getDataTypeOverride(connection, metadata, col);
        if (dataType != null && (dataType.getTypeMetadata().get_impl_class_name() != null) ) {
        	return dataType.getTypeMetadata().get_impl_class_name ();
        } else {
        	return metadata.getColumnClassName(col);
        }
	}
    
    /**
     * Returns a builder preloaded from this resource through the copying Builder constructor;
     * building from it makes a new resource and leaves this one unchanged.
     */
    @Override
    public Builder modify() {
        return new Builder(deps, this);
    }

    /**
     * A pageSize of zero or less, including the builder default of -1, leaves results unpaginated.
     * Any positive value selects item-offset paging with that page size.
     */
    @Override
    public PaginationState startPagination(HttpServletRequest request) {
        PaginationStrategy pagination = PaginationStrategy.NOT_PAGINATED;
        if (pageSize > 0) {
            pagination = PaginationStrategy.ITEM_OFFSET;
        }
        return deps.pagination.startPagination(request, new PaginationMetadataImpl(pageSize, pagination));
    }
    
    /**
     * Takes alternating rel and href values: index 0 is a rel, index 1 its href, and so on. Both
     * indexes advance inside the loop body, so the array must have an even length.
     */
    private void writeLinks(JSONWriter json, String... linkPairs) {
    	json.propertyName("links");
        json.startArray();
    	for (int i = 0; i < linkPairs.length;) {
    		String rel = linkPairs[i++];
    		String href = linkPairs[i++];
    		if (rel != null && href != null) {
    			json.startObject();
    			json.property("rel", rel);
    			json.property("href", href);
    			json.endObject();
    		}
    	}
    	json.endArray();
    }

    /**
     * Shared services handed over by the provider; generate uses its JSON streams, identifiers and
     * result set conversion, and startPagination uses its pagination service.
     */
    private final Dependencies deps;
    private final String describedBy;
    /**
     * Number of rows per page; zero or a negative value turns paging off in startPagination.
     */
    private final long pageSize;
    private final boolean createHyperLinks;
    private final boolean includeResultSetMetaData;
    private final boolean numberAsString;
    
    /**
     * Mutable collector of settings whose setters all return this for chaining; build copies the
     * current values into a new immutable resource.
     */
    static class Builder implements JDBCCollectionResource.Builder {
    	
	    Builder(Dependencies deps) {
	        this.deps = deps;
	    }
	
	    /**
	     * Copies the editable, metadata, key-field, ignored-field, describedBy, resource bundle
	     * and root-mapping settings from the existing resource. Page size, filter, links, parent,
	     * hyperlinks, result set metadata and numberAsString keep the builder defaults. The cast
	     * requires existing to be a JDBCCollectionResourceImpl.
	     */
	    Builder(Dependencies deps, JDBCCollectionResource existing) {
	        this(deps);
	        
	        JDBCCollectionResourceImpl impl = (JDBCCollectionResourceImpl) existing;
	        this.editable = impl.editable();
	        this.hasMetadata = impl.hasMetadata();
	        // Field sets accumulate, so later ignoreFields or keyFields calls add to the copied
	        // names rather than replacing them.
	        this.ignoreFields.add(impl.ignoreFields());
	        this.includeKeyFields = impl.includeKeyFields();
	        this.keyFields.add(impl.keyFields());
	        this.describedBy = impl.describedBy();
	        this.resourceBundle = impl.resourceBundle();
	        this.mapItemToRootObject = impl.mapItemToRootObject();
	    }
	
	    @Override
	    public JDBCCollectionResource build() {
	        return new JDBCCollectionResourceImpl(
	        		deps,
	        		this.editable,
	        		this.hasMetadata,
	        		this.includeKeyFields,
	        		this.ignoreFields.build(),
	        		this.keyFields.build(),
	        		this.pageSize,
	        		this.itemFilter,
	        		this.includeLinks,
	        		this.parent,
	                this.createHyperLinks,
	                this.includeResultSetMetaData,
	        		this.describedBy,
	        		this.resourceBundle,
                this.mapItemToRootObject,
                this.numberAsString);
	    }
	    
	    @Override
	    public Builder describedBy(String describedBy) {
	    	this.describedBy = describedBy;
	    	return this;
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
	    /**
	     * Adds to the set; calling it again extends rather than replaces it, and duplicate names
	     * collapse.
	     */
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
	    public Builder pageSize(long pageSize) {
	        this.pageSize = pageSize;
	        return this;
	    }
	
	    @Override
	    public Builder parent(String path) {
	    	this.parent = path;
	    	return this;
	    }
	    
	    @Override
	    public Builder resourceBundle(String resourceBundle) {
	        this.resourceBundle = resourceBundle;
	        return this;
	    }
	    
	    @Override
	    public Builder includeLinks(boolean includeLinks) {
	    	this.includeLinks = includeLinks;
	    	return this;
	    }
	    
	    @Override
	    public Builder createHyperLinks(boolean createHyperLinks) {
	        this.createHyperLinks = createHyperLinks;
	        return this;
	    }

	    @Override
	    public Builder includeResultSetMetadata(boolean includeResultSetMetadata) {
	        this.includeResultSetMetaData = includeResultSetMetadata;
	        return this;
	    }
	    
	    @Override
	    public Builder mapItemToRootObject(boolean mapItemToRootObject) {
	        this.mapItemToRootObject = mapItemToRootObject;
	        return this;
	    }
	    
	    @Override
	    public Builder numberAsString(boolean numberAsString) {
	        this.numberAsString = numberAsString;
	        return this;
	    }
	    
	    @Override
	    public String toString() {
	        final StringBuilder builder = new StringBuilder();
	        builder.append("JDBCItemResourceImpl [");
	        builder.append("]");
	        return builder.toString();
	    }
	    
	    private final Dependencies deps;
	    private String describedBy;
	    /**
	     * By default editable, metadata, key fields, links and hyperlinks are on, while result set
	     * metadata and numbers as strings are off.
	     */
	    private boolean editable = true;
	    private boolean hasMetadata = true;
	    private final ImmutableSet.Builder<String> ignoreFields = Immutables.sets().builder();	
	    private boolean includeKeyFields = true;
	    private boolean includeLinks = true;
	    private boolean createHyperLinks = true;
	    private ItemFilter itemFilter;
	    private final ImmutableSet.Builder<String> keyFields = Immutables.sets().builder();
	    /**
	     * -1 means unpaginated unless pageSize is set to a positive value.
	     */
	    private long pageSize = -1;
	    private String parent;
	    private String resourceBundle;
	    private boolean mapItemToRootObject;
	    private boolean includeResultSetMetaData = false;
	    private boolean numberAsString = false;
    }
}
