/*
 * Declares how a strategy paginates SQL queries. paginate wraps a statement to fetch one page,
 * paginationParameters supplies the values that wrapper binds for the requested page, and ignore
 * hides the columns the wrapper adds.
 */
package oracle.dbtools.rest.resource.pagination.jdbc;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;

/**
 * Paginates collections read by SQL queries.
 */
public interface JDBCPagination extends Pagination {

	/**
	 * Whether the column is one pagination adds to a query, to be left out of results.
	 */
	boolean ignore(String name);

	/**
	 * The query wrapped so that it fetches one page, binding the implicit pagination parameters;
	 * unchanged when it is not to be paginated.
	 */
	Statement paginate(Statement stmt, PaginationMetadata metadata);

	/**
	 * The values of the implicit pagination parameters for the page the request asks for.
	 */
	Map<String, Object> paginationParameters(PaginationMetadata metadata, HttpServletRequest request);

	/**
	 * The form of wrapping used, one of the three PaginationSyntax values, which decides the shape
	 * of the SQL produced.
	 */
	PaginationSyntax syntax();
}
