/*
 * Injected factory that gives each new request parser builder the JDBC pagination this factory was
 * given, so callers need not supply it.
 */
package oracle.dbtools.rest.requests;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * Makes the parsers that read the values of a resource's parameters from a request.
 */
@Provides
public class RequestParameters {

	@Inject
	public RequestParameters(JDBCPagination pagination) {
		this.pagination = pagination;
	}

	/**
	 * Each call returns a new builder; builders share only the pagination.
	 */
	public RequestParametersParser.Builder requestParser() {
		return RequestParametersParser.builder(pagination);
	}

	private final JDBCPagination pagination;
}
