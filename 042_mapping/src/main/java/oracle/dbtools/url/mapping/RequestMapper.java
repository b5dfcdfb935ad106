/*
 * Defines a mapper that checks a request against a set of criteria and presents a matched request
 * with its base path moved into the context path. Which criteria a mapper checks is reported by
 * mappingCriteria(), and the default methods and RequestMappersProvider only test membership in
 * that collection. New mappers come from a Builder. modify() returns a Builder whose build()
 * yields a changed mapper; RequestMappersProvider uses it to derive a PL/SQL gateway mapper from
 * an existing one. Mappers compare to each other, so a list of them can be sorted.
 */
package oracle.dbtools.url.mapping;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Decides which requests a URL mapping applies to (by host, base path, user, URL pattern), and
 * presents a mapped request with the matched base path added to its context path. Mappers are
 * ordered most specific first.
 */
public interface RequestMapper extends Comparable<RequestMapper> {

	/**
	 * Each call returns a Builder so settings can be chained before build().
	 */
	interface Builder {
		/**
		 * Maps requests whose path below the context path starts with the base path.
		 */
		Builder basePath(String basePath);

		/**
		 * Appends a base path to the mapper's base path.
		 */
		Builder compose(String basePath);

		/**
		 * Appends a base path to the mapper's base path; a mapper that matched by URL pattern is
		 * turned into one for the request's host.
		 */
		Builder compose(ServletRequest request, String basePath);

		Builder host(String host);

		/**
		 * Maps requests for any host.
		 */
		Builder node();

		Builder pdbMapping();

		Builder plsqlGateway();

		/**
		 * Maps requests whose full URL matches the regular expression.
		 */
		Builder regex(String regex);

		Builder removeHost(String host);

		Builder user(String user);

		RequestMapper build();
	}

	/**
	 * Passes the request, presented with its mapped context path, down the chain.
	 */
	void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException;

	/**
	 * The base path pattern of the mapper, e.g. {@code /hr/*}.
	 */
	String getPattern();

	/**
	 * The hosts mapped, lower case; empty for any host.
	 */
	Set<String> hosts();

	/**
	 * The criteria this mapper checks; the default methods below, and isPLSQLMapper in
	 * RequestMappersProvider, only test whether a criterion is in it.
	 */
	Collection<MappingCriterion> mappingCriteria();

	/**
	 * True if the mapper applies to the request.
	 */
	boolean matches(ServletRequest request);

	/**
	 * The request with the matched base path moved into its context path; an unmatched request is
	 * returned as it is.
	 */
	HttpServletRequest modified(ServletRequest request);

	/**
	 * Returns a Builder that yields a changed mapper; RequestMappersProvider.plsql chains
	 * plsqlGateway() and build() onto it.
	 */
	Builder modify();

	/**
	 * Derived only from mappingCriteria(), so an implementation need only report its criteria for
	 * this and isHostMapping to answer.
	 */
	default boolean isBasePathMapping() {
		return mappingCriteria().contains(MappingCriterion.BASE_PATH);
	}

	default boolean isHostMapping() {
		return mappingCriteria().contains(MappingCriterion.HOST);
	}
}
