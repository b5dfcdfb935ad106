package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Runs the statements of generated resources over JDBC, binding them with the values a request
 * gives.
 */
public interface JDBCResources {

	/**
	 * The resource's call statement, bound with the request's parameters.
	 */
	BindableCall call(ResourceGeneratorMetadata resource, HttpServletRequest request) throws SQLException, IOException;

	/**
	 * The resource's call statement, bound with the given parameters.
	 */
	BindableCall call(ResourceGeneratorMetadata resource, HttpServletRequest request,
			ImmutableMap<String, Object> parameters) throws SQLException, IOException;

	/**
	 * The generator metadata of a chosen resource.
	 *
	 * @throws IllegalStateException when no metadata can be made for it
	 */
	ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosenResource);

	/**
	 * The values of the outbound parameters after a call: headers, and other parameters, by alias.
	 */
	JDBCResourcesProvider.CallResults outboundParameters(ResourceGeneratorMetadata resource, BindableCallResults results);

	/**
	 * The values the request gives for the resource's inbound parameters, by bind name.
	 */
	ImmutableMap<String, Object> parameters(ResourceGeneratorMetadata resource, HttpServletRequest request)
			throws IOException;

	/**
	 * The resource's query, filtered and paginated as the request asks, bound with its parameters.
	 */
	BindableQuery query(ResourceGeneratorMetadata resource, HttpServletRequest request) throws SQLException, IOException;

	/**
	 * The resource's query, filtered and paginated as the request asks.
	 */
	Statement queryStatement(ResourceGeneratorMetadata resource, HttpServletRequest request);
}
