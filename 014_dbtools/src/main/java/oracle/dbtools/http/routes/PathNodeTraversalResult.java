/*
 * Carries the outcome of a route lookup in PathNode: a match type, plus the matched value for a
 * full match only. Instances come from the three static factories, and noMatch and ambiguousMatch
 * carry a null value.
 */
package oracle.dbtools.http.routes;

public class PathNodeTraversalResult<T> {
    private final TraversalMatchType matchType;
    private final T value;

    private PathNodeTraversalResult(T value, TraversalMatchType matchType) {
        this.value = value;
        this.matchType = matchType;
    }

    public TraversalMatchType getMatchType() {
        return matchType;
    }

    public T getValue() {
        return value;
    }

    /**
     * True for ambiguous results as well as full ones, so callers must check the match type before
     * relying on getValue.
     */
    public boolean hasMatch() {
        return matchType != TraversalMatchType.NO_MATCH;
    }

    public static <T> PathNodeTraversalResult<T> fullMatch(T value) {
        return new PathNodeTraversalResult<>(value, TraversalMatchType.FULL_MATCH);
    }

    public static <T> PathNodeTraversalResult<T> noMatch() {
        return new PathNodeTraversalResult<>(null, TraversalMatchType.NO_MATCH);
    }

    public static <T> PathNodeTraversalResult<T> ambiguousMatch() {
        return new PathNodeTraversalResult<>(null, TraversalMatchType.AMBIGUOUS_MATCH);
    }
}
