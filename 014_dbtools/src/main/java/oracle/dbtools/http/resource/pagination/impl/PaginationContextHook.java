/*
 * Before dispatch, reads the query parameters offset, limit and page. When any of them is present,
 * it stores a PaginationContext built from them as a request attribute keyed by the
 * PaginationContext class name. The request itself is returned unchanged.
 */
package oracle.dbtools.http.resource.pagination.impl;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.dispatch.hooks.DispatchHookBase;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.pagination.PaginationContext;

/**
 * Gives a request that names a page ({@code offset}, {@code limit} or {@code page} query
 * parameters) its {@link PaginationContext} attribute, each absent value being -1. A value that is
 * not a number is a bad request (the hook chain's answer to a NumberFormatException).
 */
@Provides(DispatchHook.class)
public class PaginationContextHook extends DispatchHookBase {

	@Override
	public HttpServletRequest before(Servlet servlet, HttpServletRequest request, HttpServletResponse response) {
		ImmutableMultiMap<String, String> query = UriRequest.uriRequest(request).getQueryParameters();
		String offset = query.get("offset"), limit = query.get("limit"), page = query.get("page");
		// A request with none of the three parameters gets no attribute at all. Example:
		// ?offset=25&limit=25 gives item offset 25, limit 25 and page offset -1.
		if (offset != null || limit != null || page != null) {
			request.setAttribute(PaginationContext.class.getName(), PaginationContextImpl.builder(new PaginationContextImpl.Dependencies())
					.itemOffset(value(offset)).limit(value(limit)).pageOffset(value(page)).build());
		}
		return request;
	}

	private static long value(String text) {
		// Long.parseLong throws NumberFormatException for text such as abc or an empty value,
		// which ends before without setting the attribute.
		return text == null ? -1L : Long.parseLong(text);
	}
}
