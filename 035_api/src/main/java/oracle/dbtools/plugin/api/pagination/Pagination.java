package oracle.dbtools.plugin.api.pagination;

import javax.servlet.http.HttpServletRequest;

/**
 * Paginates collection resources.
 */
public interface Pagination {

	/**
	 * Starts writing the page the request asks for.
	 *
	 * @param pagination how the resource is paginated
	 */
	PaginationState startPagination(HttpServletRequest request, PaginationMetadata pagination);
}
