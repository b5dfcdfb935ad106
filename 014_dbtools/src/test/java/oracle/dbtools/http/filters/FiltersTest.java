/*
 * Builds Filters from five filters that do nothing, given out of order, and checks the order that
 * filters() returns.
 */
package oracle.dbtools.http.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

import oracle.dbtools.plugin.api.di.annotations.Priority;

/**
 * Filters run ring by ring, lowest ring first, and by priority within a ring, highest first.
 */
class FiltersTest {

	/**
	 * These filters do nothing, so only their Priority annotations decide the order.
	 */
	abstract static class Recording extends HttpFilter {
		@Override
		protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) {
			// ordering only
		}
	}

	@Priority(ring = 2, value = Integer.MAX_VALUE)
	static class Auth extends Recording {
	}

	@Priority(ring = 0, value = Integer.MAX_VALUE - 1)
	static class Errors extends Recording {
	}

	@Priority(ring = 0, value = Integer.MAX_VALUE - 8)
	static class Host extends Recording {
	}

	@Priority(ring = 1, value = Integer.MAX_VALUE)
	static class Mapping extends Recording {
	}

	@Priority(ring = 4)
	static class PreDispatch extends Recording {
	}

	@Test
	void filtersAreOrderedByRingThenByPriority() {
		// The first constructor argument is null; only the ordering of the list is checked.
		Filters filters = new Filters(null, Arrays.asList(new PreDispatch(), new Auth(), new Host(), new Mapping(), new Errors()));
		List<String> order = new ArrayList<>();
		filters.filters().forEach(f -> order.add(f.getClass().getSimpleName()));
		// Ring 0 comes first, with Errors at MAX_VALUE - 1 ahead of Host at MAX_VALUE - 8, then
		// Mapping in ring 1, Auth in ring 2 and PreDispatch in ring 4.
		assertEquals(Arrays.asList("Errors", "Host", "Mapping", "Auth", "PreDispatch"), order);
	}
}
