/*
 * Tracks one page while items are written. The constructor fixes the offset, the limit and the
 * paging mode from the context and the metadata. showItem() is then called for each fetched
 * position, and only after that do next() and finished() reflect whether an item beyond the page
 * was seen. The link methods rebuild the request URL with the paging parameters replaced.
 */
package oracle.dbtools.rest.resource.pagination.impl;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

/**
 * The state of writing one page of a collection. The page holds the items from the offset the
 * client asked for, up to the limit; the query fetches one row more, which only tells that a next
 * page exists. Pages are addressed by the {@code offset} and {@code limit} query parameters, or by
 * {@code page} for page based pagination.
 */
class PaginationStateImpl implements PaginationState {

	PaginationStateImpl(HttpServletRequest request, PaginationContext ctx, long maximumLimit,
			PaginationMetadata pagination) {
		this.request = request;
		this.pageBased = pagination.type() == PaginationStrategy.PAGE_OFFSET;
		// A request that has its own paging context is paginated even when the strategy is not;
		// requests that are not paginated always start at offset 0.
		this.paginated = PaginationStrategy.paginated(pagination.type()) || ctx != null;
		this.limit = PaginationProvider.limit(ctx, pagination, maximumLimit);
		this.offset = paginated ? PaginationProvider.offset(ctx, pagination, maximumLimit) : 0L;
		this.explicitLimit = ctx != null && ctx.limit() >= 0;
	}

	@Override
	public boolean finished() {
		return more;
	}

	@Override
	public String first() {
		if (!paged()) {
			return null;
		}
		return link(0L);
	}

	@Override
	public long limit() {
		// Asks for one row beyond the page, so limit 10 fetches 11 rows. Returns zero when the
		// request is not paged.
		return paged() ? limit + 1 : 0L;
	}

	@Override
	public String next() {
		if (!paged() || !more) {
			return null;
		}
		return link(offset + limit);
	}

	@Override
	public long offset() {
		return offset;
	}

	@Override
	public String previous() {
		if (!paged() || offset == 0) {
			return null;
		}
		// Clamped at zero: with limit 10, offset 5 links to offset 0 and offset 25 links to offset
		// 15.
		return link(Math.max(0L, offset - limit));
	}

	@Override
	public boolean showItem(long position) {
		// Example: with offset 20 and limit 10, positions below 30 are shown. Position 30 is the
		// extra row; it is hidden, and it records that more items exist.
		if (!paged() || position < offset + limit) {
			return true;
		}
		more = true;
		return false;
	}

	@Override
	public String toString() {
		return "PaginationState [offset=" + offset + ", limit=" + limit + ", paginated=" + paged() + "]";
	}

	/**
	 * The request URL with the query parameters that address the page starting at the item offset.
	 */
	private String link(long itemOffset) {
		StringBuilder url = new StringBuilder(request.getRequestURL());
		List<String> query = new ArrayList<>();
		String queryString = request.getQueryString();
		if (queryString != null && !queryString.isEmpty()) {
			for (String pair : queryString.split("&")) {
				// Only the decoded name is compared. Kept pairs are copied raw, so their encoding
				// is unchanged.
				String name = URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8);
				if (!OFFSET.equals(name) && !LIMIT.equals(name) && !PAGE.equals(name)) {
					query.add(pair);
				}
			}
		}
		// Page mode always writes page, even page=0, while offset mode leaves out offset 0.
		if (pageBased) {
			// The limit is positive here, because link() is reached only when paged(). Example:
			// offset 20 with limit 10 links to page=2, and the first page is page=0.
			query.add(PAGE + "=" + (itemOffset / limit));
		} else if (itemOffset > 0) {
			query.add(OFFSET + "=" + itemOffset);
		}
		// The limit is repeated only when the client gave one.
		if (explicitLimit) {
			query.add(LIMIT + "=" + URLEncoder.encode(Long.toString(limit), StandardCharsets.UTF_8));
		}
		if (!query.isEmpty()) {
			url.append('?').append(String.join("&", query));
		}
		return url.toString();
	}

	private boolean paged() {
		return paginated && limit > 0;
	}

	private static final String LIMIT = "limit";
	private static final String OFFSET = "offset";
	private static final String PAGE = "page";

	private final boolean explicitLimit;
	private final long limit;
	private boolean more;
	private final long offset;
	private final boolean pageBased;
	private final boolean paginated;
	private final HttpServletRequest request;
}
