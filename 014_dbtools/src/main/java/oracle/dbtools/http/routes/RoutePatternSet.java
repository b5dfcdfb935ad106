/*
 * Declares how one pattern is chosen among many: a builder collects pattern and target pairs,
 * build freezes them, and choose returns the match of the most specific pattern with its targets,
 * or null. modify starts a new builder from an existing set.
 */
package oracle.dbtools.http.routes;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableCollection;

/**
 * An immutable set of route patterns, each mapped to one or more targets, that chooses the best
 * matching pattern for a path.
 *
 * @param <T> the target type
 */
public interface RoutePatternSet<T> {

	/**
	 * Collects pattern and target pairs; the set built from it no longer changes.
	 */
	interface Builder<T> {
		Builder<T> add(RoutePattern route, T target);

		Builder<T> add(String pattern, T target);

		Builder<T> add(RoutePatternSet<T> existing);

		/**
		 * When set, one pattern may be added with several targets; otherwise adding a pattern
		 * twice with different targets fails with {@link DuplicateRoutePatternException}.
		 */
		Builder<T> allowMultipleTargets(boolean allowMultipleTargets);

		RoutePatternSet<T> build();
	}

	/**
	 * Chooses the most specific pattern matching the request's path below its context path.
	 *
	 * @return the match, or null if no pattern matches
	 */
	MatchedTarget<T> choose(HttpServletRequest request);

	/**
	 * Chooses the most specific pattern matching the raw path.
	 *
	 * @return the match, or null if no pattern matches
	 */
	MatchedTarget<T> choose(String path);

	ImmutableCollection<Map.Entry<RoutePattern, T>> entries();

	boolean isEmpty();

	Builder<T> modify();
}
