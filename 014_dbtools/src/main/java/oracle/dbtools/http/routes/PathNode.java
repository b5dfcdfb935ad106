/*
 * Stores route patterns in a tree keyed by path segment and finds the pattern a request path
 * resolves to. add walks a PathTokenPattern's tokens from the root, creating a node per segment
 * and putting the pattern and value on the node of the last segment. choose splits an incoming
 * path on '/' and descends by exact segment first, then falls back to a {uriParam} child. When
 * neither exists, it consults the eager, optional and glob children to pick a match. Results are
 * full, ambiguous or none, with ambiguity tracked as flags carried down the walk.
 */
package oracle.dbtools.http.routes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.common.utils.StringUtils;

class PathNode<T> {

    /**
     * A TreeMap by default, so PathSegment keys are compared rather than hashed and children print
     * in sorted order. The map passed to the second constructor is used as is, which lets a
     * replacement node keep an existing subtree.
     */
    final Map<PathSegment, PathNode<T>> children;
    final PathSegment segment;
    /**
     * Read only by add, to see whether a node already ends a route; choose returns the pattern,
     * not this value.
     */
    private final T value;
    private final RoutePattern pattern;

    PathNode(PathSegment segment, RoutePattern pattern, T value) {
        this(segment, pattern, value, new TreeMap<>());
    }

    PathNode(PathSegment segment, RoutePattern pattern, T value, Map<PathSegment, PathNode<T>> children) {
        this.segment = segment;
        this.pattern = pattern;
        this.value = value;
        this.children = children;


    }
    public String canonicalName(PathToken segment) {
        return segment.toString();
    }
    public PathNodeTraversalResult<RoutePattern> choose(final CharSequence path) {
        final List<PathToken> tokens = parse(path);
        final Iterator<PathToken> iter = tokens.iterator();

        PathNode<T> current = this;
        PathToken segment = nextSegment(iter);
        PathToken nextSegment;
        boolean hasOtherCandidateRoutes = false;
        boolean matchedOnURIParameterSegment = false;

        // An empty path, or one made only of slashes, gives no tokens, skips the loop and ends as
        // no match.
        while (segment != null) {
            nextSegment = nextSegment(iter);

            final boolean isLastPathSegment = (nextSegment == null);

            final PathSegment name = PathSegment.from(segment);
            PathNode<T> child = current.children.get(name);

            if (child == null) {
                // try a {uriParam} one - exact matches will still take priority on this example route set:
                //
                // * /foo/{nuts}            - hierarchy foo -> _URIParam_      -> leaf
                // * /foo/bars/{tours}/quux - hierarchy foo -> bars -> _URIParam_ -> quux -> leaf
                // * /foo/bars/{tours}      - hierarchy foo -> bars -> _URIParam_ -> leaf
                // * /foo/bars/refs         - hierarchy foo -> bars -> refs       -> leaf
                if (current.children.containsKey(PathTokenPattern.URI_PARAMETER_PATH_SEGMENT)) {
                    // The flag stays set for the rest of the walk, so a later dead end is reported
                    // as ambiguous rather than as no match.
                    child = current.children.get(PathTokenPattern.URI_PARAMETER_PATH_SEGMENT);
                    matchedOnURIParameterSegment = true;
                } else {
                    // Reached when the segment matches neither a literal child nor a {uriParam}
                    // child. The remaining segments are not examined, so a wildcard child here can
                    // claim the rest of the path.
                    return checkWildcardMatch(current, isLastPathSegment, hasOtherCandidateRoutes, matchedOnURIParameterSegment);
                }
            }

            if (isLastPathSegment) {
                // The last segment decides on the child it reached, whether that child was found
                // by exact name or by {uriParam}.
                return lastPathSegmentMatch(child);
            }

            if (current.children.containsKey(PathTokenPattern.EAGER_URI_PARAMETER_PATH_SEGMENT) || current.children.containsKey(PathTokenPattern.GLOB_PATH_SEGMENT)) {
                // indicates the possibility that this route where the eager/glob exists will match the path being searched for,
                // if there is also a {uriParam} match route that could also match the path being searched for if no
                // exact match is found, then there is an ambiguous routing conflict.
                hasOtherCandidateRoutes = true;
            }

            segment = nextSegment;
            current = child;
        }

        // Reached only when the token list is empty, since every iteration on a last segment
        // returns above; hasOtherCandidateRoutes is then still false.
        return hasOtherCandidateRoutes ? PathNodeTraversalResult.ambiguousMatch()
                                       : PathNodeTraversalResult.noMatch();
    }

    /**
     * Example: if the only route under /foo/bar has an optional parameter or glob as its tail, the
     * path /foo/bar reaches the bar node. That node has no pattern but has such a child, so the
     * result is ambiguous.
     */
    private PathNodeTraversalResult<RoutePattern> lastPathSegmentMatch(PathNode<T> current) {
        if (current.pattern != null) {
            return PathNodeTraversalResult.fullMatch(current.pattern);
        }

        // if a defined full route has a tail with an {optionalParam} or *glob, this could be ambiguous
        if (current.children.containsKey(PathTokenPattern.OPTIONAL_URI_PARAMETER_PATH_SEGMENT) ||
                current.children.containsKey(PathTokenPattern.GLOB_PATH_SEGMENT)) {
            return PathNodeTraversalResult.ambiguousMatch();
        }

        return PathNodeTraversalResult.noMatch();
    }

    /**
     * Example: if current has an eager child and the path still has segments b and c left, the
     * eager route's pattern is returned at once as a full match. The optional child counts only
     * when the unmatched segment is the last one, while the glob child counts in either case.
     */
    private PathNodeTraversalResult<RoutePattern> checkWildcardMatch(PathNode<T> current, boolean isLastPathSegment, boolean hasOtherCandidateRoutes, boolean matchedOnURIParameterSegment) {
        // rank the eagerness of URI parameter matches: eager parameter > optional parameter > glob
        if (current.children.containsKey(PathTokenPattern.EAGER_URI_PARAMETER_PATH_SEGMENT)) {
            return PathNodeTraversalResult.fullMatch(current.children.get(PathTokenPattern.EAGER_URI_PARAMETER_PATH_SEGMENT).pattern);
        } else {
            if (isLastPathSegment && current.children.containsKey(PathTokenPattern.OPTIONAL_URI_PARAMETER_PATH_SEGMENT)) {
                return PathNodeTraversalResult.fullMatch(current.children.get(PathTokenPattern.OPTIONAL_URI_PARAMETER_PATH_SEGMENT).pattern);
            } else {
                if (current.children.containsKey(PathTokenPattern.GLOB_PATH_SEGMENT)) {
                    return PathNodeTraversalResult.fullMatch(current.children.get(PathTokenPattern.GLOB_PATH_SEGMENT).pattern);
                } else {
                    return (matchedOnURIParameterSegment || hasOtherCandidateRoutes ? PathNodeTraversalResult.ambiguousMatch()
                            : PathNodeTraversalResult.noMatch());
                }
            }
        }
    }

    PathNode<T> add(final PathNode<T> child) {
        children.put(child.segment, child);
        return this;
    }

    /**
     * Patterns of any other RoutePattern type are ignored and the tree is left unchanged.
     */
    PathNode<T> add(RoutePattern pattern, final T value) {
        if(pattern instanceof PathTokenPattern) {
            final Iterator<PathToken> iter = pattern.tokens().iterator();
            PathNode<T> current = this;
            PathToken segment = nextSegment(iter);
            PathToken nextSegment;

            while (segment != null) {
                nextSegment = nextSegment(iter);
                final boolean isLastPathSegment = (nextSegment == null);

                T nodeValue = isLastPathSegment ? value : null;
                RoutePattern nodePattern = isLastPathSegment ? pattern : null;
                final PathSegment name = PathSegment.from(segment);
                final PathNode<T> existing = current.children.get(name);
                if (existing == null) {
                    // no node with that name exists - add a new one
                    PathNode<T> child = new PathNode<T>(name, nodePattern, nodeValue);
                    current.children.put(name, child);
                    current = child;
                } else {
                    // Node fields are final, so a value is added by building a new node that
                    // shares the existing children map and then replacing the old node in the
                    // parent. If the existing node already has a value, that value is kept and the
                    // new one is dropped, so the first route added for a path wins.
                    if (isLastPathSegment && existing != null && existing.value == null) {
                        // last node, and existing has no value - add the value/pattern
                        PathNode<T> newNode = new PathNode<T>(name, nodePattern, value, existing.children);
                        current.children.put(name, newNode);
                        current = newNode;
                    } else {
                        current = existing;
                    }
                }

                segment = nextSegment;
            }
        }
        return this;
    }

    private PathToken nextSegment(final Iterator<PathToken> iter) {
        if (iter.hasNext()) {
            final PathToken value = iter.next();
            // Separator tokens are skipped by recursing, one level per consecutive separator, so
            // callers only ever see named segments, or null at the end.
            if (value.type() == PathToken.Type.SEPARATOR) {
                return nextSegment(iter);
            }
            return value;
        }
        return null;
    }

    /**
     * Empty elements are dropped, so doubled, leading or trailing slashes create no segments; each
     * remaining element becomes a literal token.
     */
    private List<PathToken> parse(final CharSequence path) {
        final List<PathToken> segments = new ArrayList<>();
        final String text = path.toString();
        final Iterable<String> elements = StringUtils.split(text, '/');

        for (String element : elements) {
            if (!element.isEmpty()) {
                PathToken segment = PathToken.literal(element);
                segments.add(segment);
            }
        }

        return segments;
    }

    /**
     * The root has no segment, pattern or value; it only anchors the top-level children.
     */
    static <T> PathNode<T> root() {
        return new PathNode<T>(null, null, null);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        toString(b);

        return b.toString();
    }

    /**
     * Writes the tree depth first, with a newline after each leaf, and writes a shared prefix only
     * once. A root holding foo, with children a and b, gives /foo/a/ and a newline, then b/ and a
     * newline.
     */
    public void toString(StringBuilder b) {
        if (segment != null) {
            b.append(segment);
        }

        b.append('/');

        if (children.isEmpty()) {
            b.append("\n");
        } else {
            for (PathNode<T> child : children.values()) {
                child.toString(b);
            }
        }
    }

}
