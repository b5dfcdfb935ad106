/*
 * Describes the outcome of choosing among a set's patterns: the winning pattern, its declaration
 * index, its parameters and its targets.
 */
package oracle.dbtools.http.routes;

import java.util.Set;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The targets of the pattern chosen for a path.
 *
 * @param <T> the target type
 */
public interface MatchedTarget<T> {

	/**
	 * The order in which the pattern was declared in its set.
	 */
	int index();

	MultiMap<String, String> parameters();

	MultiMap<String, String> parameters(boolean decode);

	RoutePattern pattern();

	/**
	 * The targets of the pattern, in the order they were added.
	 */
	Set<T> targets();

	/**
	 * The first target of the pattern.
	 */
	default T target() {
		// If the set of targets is empty, this throws NoSuchElementException, as the iterator
		// contract requires.
		return targets().iterator().next();
	}
}
