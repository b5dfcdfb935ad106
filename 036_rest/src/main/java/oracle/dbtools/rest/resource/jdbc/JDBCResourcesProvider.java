/*
 * Turns a resource's generator metadata plus an HTTP request into bound JDBC calls and queries,
 * and maps call results back into response headers and values. parameters() reads the request into
 * a name-to-value map, driven by the metadata's parameter definitions. Both call() and query()
 * build a statement through the injected statement factory, create a bindable object on the
 * connection fetched once in the constructor, and bind that map. queryStatement() may rewrite the
 * query with a filter taken from the "q" request parameter, then always paginates it.
 * outboundParameters() runs the other way: it reads non-IN parameters, plus implicit outbound
 * ones, from executed call results.
 */
package oracle.dbtools.rest.resource.jdbc;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.immutables.Maps;
import oracle.dbtools.common.immutables.MultiMaps;
import oracle.dbtools.common.jdbc.datatype.GeneratedIdentity;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.query.filtering.ClauseBuilder;
import oracle.dbtools.query.filtering.impl.FilterSyntaxException;
import oracle.dbtools.query.filtering.impl.FilteredSQLQuery;
import oracle.dbtools.rest.requests.ImplicitParameter;
import oracle.dbtools.rest.requests.RequestBodyParsing;
import oracle.dbtools.rest.requests.RequestFileParameter;
import oracle.dbtools.rest.requests.RequestParameters;
import oracle.dbtools.rest.requests.RequestParametersParser;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorConnections;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.jdbc.marshal.JSONDBUnmarshalEventHandler;
import oracle.dbtools.rest.resource.jdbc.marshal.JSONDBUnmarshalEventHandlerImpl;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectType;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * A {@linkplain JDBCResources} that works with JDBC
 */
@Provides
public class JDBCResourcesProvider implements JDBCResources {
	/**
	 * The connection is taken from the connections source once, here, so every call and query made
	 * by this instance runs on that same connection.
	 */
	@Inject
	public JDBCResourcesProvider(ResourceGeneratorConnections connections, JDBCStatements jdbc, RequestParameters requests, JDBCResourceStatements stmts, JDBCPagination pagination, ClauseBuilder clauseBuilder, Iterable<JDBCResource> jdbcResources) {
		this.conn = connections.getConnection();
		this.jdbc = jdbc;
		this.stmts = stmts;
		this.requests = requests;
		this.maps = Immutables.maps();
		this.multiMaps = Immutables.multiMaps();

		this.pagination = pagination;
		this.clauseBuilder = clauseBuilder;
		this.jdbcResources = jdbcResources;
	}
	
	@Override
	public BindableCall call(ResourceGeneratorMetadata resource, HttpServletRequest request) throws SQLException, IOException {
		ImmutableMap<String, Object> parameters = parameters(resource, request);
		return call(resource, request, parameters);
	}
	
	@Override
	public BindableCall call(ResourceGeneratorMetadata resource, HttpServletRequest request, ImmutableMap<String, Object> parameters) throws SQLException, IOException {
		Statement stmt = stmts.call(resource);
		
		BindableCall call = null;
		// If any bound value is an uploaded file, the call is wrapped in
		// BindableCallWithORDSFileUpload, which also receives the connection; otherwise the plain
		// call is used.
		boolean hasFileParameters = parameters.values().stream().anyMatch(e -> (e instanceof RequestFileParameter));
		if (hasFileParameters) {
			call = new BindableCallWithORDSFileUpload(jdbc.call(conn, stmt), conn);
		} else {
			call = jdbc.call(conn, stmt);
		}
		
		// Binding happens after the optional wrapping, so the wrapper is the object that receives
		// the parameter values.
		call.bind(parameters);
		return call;
	}
	
	@Override
	public ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosenResource) {
		ResourceGeneratorMetadata metadata = null;
		for (JDBCResource jdbcResource : jdbcResources) {
			metadata = jdbcResource.generatorMetadata(chosenResource);
			if (metadata != null) {
				break;
			}
		}
		if (metadata == null) {
			throw new IllegalStateException("Could not generate metadata for: " + chosenResource);
		}				
		
		return metadata;		
	}
	
	@Override
	public CallResults outboundParameters(ResourceGeneratorMetadata responseConfigGenMetadata, BindableCallResults results) {
		ImmutableMap.Builder<String, Object> params = maps.builder();
		ImmutableMultiMap.Builder<String, String> headers = multiMaps.builder();

    	// Implicit outbound parameters of the executed statement are merged in first, so their
    	// values are returned even though the resource did not declare them.
    	ResourceGeneratorMetadata withImplicits = withImplicitOutboundParameters(responseConfigGenMetadata, results.call().statement());
    	for(ResourceGeneratorParameter parameter : withImplicits.parameters()) {
    		if (ParameterAccess.IN == parameter.access()) {
    			continue;
    		}    		
    		Object value = results.get(parameter.name(), parameter.type());
    		if (value != null) {
    			String alias = withImplicits.getAlias(parameter);
    			if (ResourceGeneratorParameter.Kind.HEADER == parameter.kind()) {    				
    				headers.add(alias, PrimitiveTypes.string(value));
    			} else {
    				params.add(alias, value);
    			}
    		}
    	}
    	
    	return new CallResultsImpl(headers.build(), params.build());
	}
	
	/**
	 * Adds each implicit outbound parameter of the statement that the resource does not already
	 * use by name. When nothing is added, the original metadata is returned unchanged rather than
	 * rebuilt.
	 */
	private ResourceGeneratorMetadata withImplicitOutboundParameters(ResourceGeneratorMetadata resource, Statement stmt) {
    	// Handle the implicits
    	boolean changed = false;
    	ResourceGeneratorMetadata.Builder<?> modified = resource.modify();
    	for(ResourceGeneratorParameter implicitParameter : ImplicitParameter.outbound(stmt)) {
    		if (!resource.uses(implicitParameter.name())) {
    			modified.add(implicitParameter);
    			changed = true;
    		}
    	}
    	
    	return changed ? modified.build() : resource;
	}
	
	@Override
	public ImmutableMap<String, Object> parameters(ResourceGeneratorMetadata resource, HttpServletRequest request) throws IOException {
		// Bind data to parameters
		Iterable<? extends ResourceGeneratorParameter> resourceParameters = resource.parameters();

		JSONDBUnmarshalEventHandler.Builder parameterHander = JSONDBUnmarshalEventHandlerImpl.builder();
		ImmutableMap.Builder<String, oracle.dbtools.raptor.datatypes.DataType> datatypeMap = maps.builder();
		RequestParametersParser.Builder parser = requests.requestParser();
		parser.requestBodyParsing(requestBodyParsing(resource));
		parser.pattern(resource.pattern());
		parser.filterStatement(resource.content().text());
		parser.pagination(resource.pagination());
		for(ResourceGeneratorParameter parameter : resourceParameters) {
			// Ignore parameters that are never provided by the client - e.g. an OUT parameter
			ParameterAccess access = parameter.access();
			// Values for parameters that are neither IN nor INOUT are never read from the client.
			// GeneratedIdentity parameters are the one exception: they still get a URI alias
			// mapping registered.
			if (ParameterAccess.IN != access && ParameterAccess.INOUT != access) {
				if (GeneratedIdentity.class == parameter.logicalType()) {
					parser.uriAliasing(resource.getAlias(parameter), parameter.name());
				}
				continue;
			}
			String alias = resource.getAlias(parameter);
			if (ResourceGeneratorParameter.Kind.HEADER == parameter.kind()) {
				parser.header(alias, parameter.name());
			} else {
				parser.uriAliasing(alias, parameter.name());
			}
			// Datatypes are keyed by alias rather than by parameter name, because the unmarshal
			// handler receives them under the aliases.
			if (parameter.datatype() != null) {
				datatypeMap.add(alias, parameter.datatype());
			}
			Class<?> type = parameter.type();
			// Array types other than byte[] register their component type, so each request value
			// is converted on its own. For example, Integer[] registers Integer. A byte[] is
			// registered whole and treated as one binary value.
			if (type != null && type.isArray() && byte.class != type.getComponentType()) {
				parser.parameterType(parameter.name(), type.getComponentType());
			} else {
				parser.parameterType(parameter.name(), type);
			}
		}

		// Sets the implied payload property name and the QBE JSON column before the parser is
		// built. The datatype map is frozen into the unmarshal handler at this point, so every
		// datatype must be added before this step.
		parser.impliedPayloadPropertyName(getImpliedPayloadPropertyName(resource));
		parser.qbeJSONColumnName(getQBEJSONColumnName(resource));
		parameterHander.dataTypeMap(datatypeMap.build());
		parser.add(parameterHander);
		RequestParametersParser requestParser = parser.build();
		MultiMap<String, ?> params = requestParser.parameters(request);
		ImmutableMap.Builder<String, Object> parameters = maps.builder();
		for(String parameterName : params.keySet()) {
			Class<?> type = requestParser.parameterType(parameterName);
			// Array-typed parameters collect all of their request values into an Object[]. For
			// example, a parameter "ids" typed Integer[] that is sent twice becomes a two-element
			// array; other parameters take a single value from params.get.
			if (type != null && type.isArray() && byte.class != type.getComponentType()) {
				Collection<?> values = params.values(parameterName);
				Object[] array = values.toArray(new Object[values.size()]);
				parameters.add(parameterName, array);
			} else {
				parameters.add(parameterName, params.get(parameterName));
			}
		}
		
		return parameters.build();
		
    }
	
	@Override
	public BindableQuery query(ResourceGeneratorMetadata resource, HttpServletRequest request) throws SQLException, IOException {
		// The query statement is built before parameters are parsed. Any filter parameters it adds
		// are therefore declared on the statement when the request values are bound.
		Statement stmt = queryStatement(resource, request);
		ImmutableMap<String, Object> parameters = parameters(resource, request);
		BindableQuery query = jdbc.query(conn, stmt);
		query.bind(parameters);
		return query;
	}
	
	@Override
	public Statement queryStatement(ResourceGeneratorMetadata resource, HttpServletRequest request) {
		Statement stmt = stmts.query(resource);
		String jsonFilter = request.getParameter("q");
		boolean usesQueryParameter = stmt.usesParameter("q");
		String qbeColumnName = getQBEJSONColumnName(resource);
		if(jsonFilter != null && !usesQueryParameter) {
			try {
				FilteredSQLQuery filteredQuery = qbeColumnName == null ? clauseBuilder.filterQuery(jsonFilter) : clauseBuilder.jsonFilterQuery(jsonFilter, qbeColumnName);				
				Statement.Builder filtered = stmt.modify().content(filteredQuery.filterQuery(stmt.text()));
				for(Map.Entry<String, Object> parameter : filteredQuery.values().entrySet()) {
					String name = parameter.getKey();
					Object value = parameter.getValue();
					if (value == null) {
						filtered.parameter(name);
					} else {
						filtered.parameter(name, value.getClass());
					}
				}
				stmt = filtered.build();
			} catch(FilterSyntaxException e) {
				throw new BadRequestException(e);
			}
		}
		
		stmt = pagination.paginate(stmt, resource.pagination());
		return stmt;
	}

	/**
	 * Returns the alias of the implied root parameter, or null when the resource has none.
	 */
	private String getImpliedPayloadPropertyName(ResourceGeneratorMetadata resource) {
		ResourceGeneratorParameter impliedRootParameter = resource.impliedRootParameter();
		return (impliedRootParameter != null) ? resource.getAlias(impliedRootParameter)  : null;
	}
	
	/**
	 * Chooses a JSON column for QBE filtering, and only for tabular metadata. A resource with
	 * exactly one column of datatype "JSON" uses that column. Duality views also scan their
	 * non-ignored columns: one distinct JSON column is chosen, and a second, different JSON column
	 * yields null. For example, columns DATA (JSON) and ETAG (not JSON) give "DATA", while two
	 * JSON columns give null. Any other metadata returns null.
	 */
	private String getQBEJSONColumnName(ResourceGeneratorMetadata resource) {
		if(resource instanceof JDBCTabularGeneratorMetadata) {
			JDBCTabularGeneratorMetadata tabularResource = (JDBCTabularGeneratorMetadata) resource;
			JDBCTabularGeneratorMetadata.Column qbeJSONColumn = null;
			Set<JDBCTabularGeneratorMetadata.Column> tabularResourceColumns = tabularResource.columns();
			if (tabularResourceColumns.size() == 1) {
				JDBCTabularGeneratorMetadata.Column tabularResourceOnlyColumn = tabularResourceColumns.stream().findFirst().get();
				if(tabularResourceOnlyColumn.datatype() != null && "JSON".equals(tabularResourceOnlyColumn.datatype().getDataTypeString())) {
					qbeJSONColumn = tabularResourceOnlyColumn;
				}
			}
			if (tabularResource.objectType() == JDBCObjectType.DUALITYVIEW) {
				for (JDBCTabularGeneratorMetadata.Column column : tabularResourceColumns) {
					if(!tabularResource.ignoredFields().contains(column.name())) {
						if(column.datatype() != null && "JSON".equals(column.datatype().getDataTypeString())) {
							if(qbeJSONColumn == null) {
								qbeJSONColumn = column;
							} else if (!qbeJSONColumn.equals(column)) {
								// More than one JSON column: no single QBE column
								qbeJSONColumn = null;
								break;
							}
						}
					}
				}
			}
			if(qbeJSONColumn != null) {
				return qbeJSONColumn.name();
			}
		}
		return null;
	}
	
	/**
	 * Body parsing rules always come from the call statement for the resource, even when
	 * parameters are being parsed for a query.
	 */
	private RequestBodyParsing requestBodyParsing(ResourceGeneratorMetadata resource) {
    	Statement stmt = stmts.call(resource);
    	return RequestBodyParsing.requestBodyParsing(stmt);
    }

	/**
	 * Provides access to a combination of headers and parameters
	 */
	public interface CallResults extends ParameterResult {
		/**
		 * Outbound values from HEADER-kind parameters, already converted to strings and keyed by
		 * alias.
		 */
		ImmutableMultiMap<String, String> headers();
		
		@Override
		ImmutableMap<String, Object> parameters();
	}
	
	private final ClauseBuilder clauseBuilder;
	private final Connection conn;
	private final JDBCStatements jdbc;
	private final Iterable<JDBCResource> jdbcResources;
	private final Maps maps;
	private final MultiMaps multiMaps;
	private final JDBCPagination pagination;
	private final RequestParameters requests;
	private final JDBCResourceStatements stmts;
	
	/**
	 * Holds the two collections built by outboundParameters and returns them as given.
	 */
	private static class CallResultsImpl implements CallResults {
		private final ImmutableMultiMap<String, String> headers;
		private final ImmutableMap<String, Object> parameters;
		
		public CallResultsImpl(ImmutableMultiMap<String, String> headers, ImmutableMap<String, Object> parameters) {
			super();
			this.headers = headers;
			this.parameters = parameters;
		}
		
		@Override
		public ImmutableMultiMap<String, String> headers() {
			return headers;
		}
		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("CallResultsImpl [headers=");
			builder.append(headers);
			builder.append(", parameters=");
			builder.append(parameters);
			builder.append("]");
			return builder.toString();
		}
		
		@Override
		public ImmutableMap<String, Object> parameters() {
			return parameters;
		}
	}
}
