/*
 * Collects every injected Filter and sorts them once in the constructor by the ring and priority
 * of their @Priority annotation; that order is then used for every request. filter builds a fresh
 * FilterChainImpl over the sorted list and the target servlet on each call, so no chain state is
 * shared between requests.
 */
package oracle.dbtools.http.filters;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Passes a request through the provided filters and then to a servlet.
 * <p>
 * Filters run ring by ring, the lowest ring outermost: ring 0 holds the filters that shape the
 * response stream (error pages, host checks), ring 1 URL mapping, ring 2 authentication, ring 3
 * forwarding, and so on. Within a ring the filter with the higher {@code @Priority} value runs
 * first. A filter without {@code @Priority} is in ring 0 with priority 0.
 */
@Provides
public class Filters {

	/**
	 * Orders filters by ring, lowest first, and within a ring by priority, highest first; filters
	 * that tie keep the order they were provided in.
	 */
	public static final Comparator<Filter> ORDER = Comparator.<Filter>comparingInt(Filters::ring)
			.thenComparing(Comparator.<Filter>comparingInt(Filters::priority).reversed());

	private final Log log;
	private final List<Filter> filters;

	@Inject
	public Filters(Log log, Iterable<Filter> filters) {
		this.log = log;
		List<Filter> ordered = new ArrayList<>();
		for (Filter filter : filters) {
			ordered.add(filter);
		}
		// List.sort is stable, so ties keep injection order. Example: A in ring 0 with priority 5,
		// B in ring 0 with priority 10 and C in ring 1 with priority 100 run as B, A, C.
		ordered.sort(ORDER);
		this.filters = ordered;
	}

	/**
	 * The filters in the order they run.
	 */
	public List<Filter> filters() {
		return filters;
	}

	/**
	 * Passes the request through every filter, in order, and then to the servlet.
	 */
	public void filter(Servlet servlet, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		new FilterChainImpl(log, filters, servlet).doFilter(request, response);
	}

	private static int ring(Filter filter) {
		// The annotation is read from the filter's runtime class each time the comparator asks for
		// it.
		Priority priority = filter.getClass().getAnnotation(Priority.class);
		return priority == null ? 0 : priority.ring();
	}

	private static int priority(Filter filter) {
		Priority priority = filter.getClass().getAnnotation(Priority.class);
		return priority == null ? 0 : priority.value();
	}

	@Override
	public String toString() {
		// Lists the filters in run order; an HttpFilter shows as its simple class name.
		return "Filters " + filters;
	}
}
