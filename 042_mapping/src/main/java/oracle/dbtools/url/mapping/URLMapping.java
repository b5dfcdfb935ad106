/*
 * Defines a filter that maps requests to a target. It can report that it has gone stale and give
 * its replacement through refresh(), and resolve() descends to a narrower mapping for a request.
 * COMPARATOR sorts mappings by their request mappers.
 */
package oracle.dbtools.url.mapping;

import java.util.Comparator;

import javax.servlet.Filter;
import javax.servlet.ServletRequest;

/**
 * Maps the requests its request mapper matches to what serves them (a database pool, a schema, a
 * node), by adding the services that target needs to the request's scope.
 */
public interface URLMapping extends Comparable<URLMapping>, Filter {

	/**
	 * Orders mappings as their request mappers are ordered, most specific first; a null mapping
	 * or mapper sorts last.
	 */
	Comparator<URLMapping> COMPARATOR = (o1, o2) -> {
		RequestMapper m1 = o1 == null ? null : o1.mapper();
		RequestMapper m2 = o2 == null ? null : o2.mapper();
		// A null mapping and a mapping with a null mapper are treated alike. Comparing either with
		// a mapping that has a mapper gives 1, so it goes after; two such mappings compare as
		// equal.
		if (m1 == null) {
			return m2 == null ? 0 : 1;
		}
		if (m2 == null) {
			return -1;
		}
		// When both mappers are present, RequestMapper's own ordering decides, which puts the most
		// specific first.
		return m1.compareTo(m2);
	};

	interface Builder {
		Builder mapper(RequestMapper mapper);

		URLMapping build();
	}

	/**
	 * True if the mapping no longer reflects its target and must be reloaded.
	 */
	boolean isStale();

	RequestMapper mapper();

	Builder modify();

	/**
	 * The mapping to use once this one is found stale.
	 */
	URLMapping refresh();

	/**
	 * The most specific mapping for the request below this one (e.g. a schema under a pool).
	 */
	URLMapping resolve(ServletRequest request) throws TargetNotAvailableException;
}
