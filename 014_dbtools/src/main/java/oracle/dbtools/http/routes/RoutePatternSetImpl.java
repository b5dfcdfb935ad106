/*
 * Maps route patterns to targets and picks the target for a request path or servlet request. A
 * Builder, optionally seeded with an earlier set, collects new pattern-target pairs and rejects
 * conflicting duplicates. build() then merges the pairs into a fresh immutable instance with three
 * views: a multimap of every pair, a sorted map from each pattern to its first-declared target and
 * that target's declaration order, and a path-segment tree. Lookups ask the segment tree for a
 * candidate first. They scan the sorted map when that candidate fails, when the tree is ambiguous,
 * or when URI template patterns exist, because those patterns are kept out of the tree.
 */
package oracle.dbtools.http.routes;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableCollection;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * An immutable set of route patterns.
 */
public class RoutePatternSetImpl<T> implements RoutePatternSet<T> {

  /**
   * Read by a Builder created from this set, so the Builder inherits whether one pattern may map
   * to several targets.
   */
  public boolean allowMultipleTargets;
  /**
   * Next declaration order to hand out; a Builder seeded with this set continues numbering from
   * here.
   */
  public int declarationIndex;

  /**
   * Shared factory used by Builder.add(String, T) to parse string patterns.
   */
  private static RoutePatterns ROUTE_PATTERNS = RoutePatterns.getInstance();

  /**
   * A builder of immutable route pattern sets
   */
  public static class Builder<T> implements RoutePatternSet.Builder<T> {

    /**
     * Starts from the seed set's setting; when false, a pattern already in the seed, or added here
     * with a different target, is rejected.
     */
    private boolean allowMultipleTargets;
    /**
     * Seed set, or null to build from nothing; build() copies its data and never modifies it.
     */
    private final RoutePatternSetImpl<T> existing;
    /**
     * Pairs added through this builder only; build() merges them with the seed's pairs.
     */
    private final ImmutableMultiMap.Builder<RoutePattern, T> overrides;

    /**
     * Construct a new route pattern set builder.  If the base set is provided,
     * it will be used during building the new set.
     *
     * @param existing an existing set of route patterns to extend within this new set
     */
    public Builder(RoutePatternSetImpl<T> existing) {
      this.existing = existing;
      this.overrides = Immutables.multiMaps().builder();
      this.allowMultipleTargets = (existing == null ? false : existing.allowMultipleTargets);
    }

    /**
     * Checks the pair, then records it. Without multiple targets, a pattern already in the seed
     * always throws, even with the same target. Re-adding the same target to a pattern added
     * through this builder does nothing, and a different target throws. With multiple targets, the
     * pair is recorded unless it equals the value overrides.get returns for the pattern, so add(p,
     * a) twice stores a once.
     */
    public Builder<T> add(RoutePattern route, T target) {
      Objects.requireNonNull(target);
      ImmutableCollection<T> checkValues = (existing == null
          ? Immutables.lists().empty()
          : existing.mappings.values(route));
      if (!allowMultipleTargets && !checkValues.isEmpty()) {
        throw new DuplicateRoutePatternException(checkValues, route);
      }
      T existingOverride = overrides.get(route);
      if (!allowMultipleTargets && existingOverride != null) {
        if (!existingOverride.equals(target)) {
          throw new DuplicateRoutePatternException(existingOverride, route);
        }
      } else {
        // target is non-null, so this comparison also works when no override exists yet and
        // existingOverride is null.
        if (!target.equals(existingOverride)) {
          overrides.add(route, target);
        }
      }
      return this;
    }

    @Override
    public Builder<T> add(RoutePatternSet<T> existing) {
      for (Map.Entry<RoutePattern, T> mapping : existing.entries()) {
        add(mapping.getKey(), mapping.getValue());
      }
      return this;
    }

    /**
     * Parses the string with the shared RoutePatterns factory before the duplicate checks run.
     */
    public Builder<T> add(String pattern, T target) {
      RoutePattern route = ROUTE_PATTERNS.routePattern(pattern);
      return add(route, target);
    }
    /**
     * Has effect only on later add calls, because add checks each pair as soon as it is added.
     */
    public RoutePatternSet.Builder<T> allowMultipleTargets(boolean allowMultipleTargets) {
      this.allowMultipleTargets = allowMultipleTargets;
      return this;
    }

    /**
     * Retrieve a new set instance with all of the declared patterns merged with
     * all previous entries in the base set, if provided.
     */
    @Override
    public RoutePatternSet<T> build() {
      // Nothing new was added, so the seed itself is returned rather than a copy.
      if (existing != null && overrides.isEmpty()) {
        return existing;
      }

      int declarationIndex = (existing == null ? 0 : existing.declarationIndex);
      // The tree is rebuilt from scratch on each build, so the seed's tree is never mutated.
      PathNode<T> segmentTree = PathNode.root();



      // Starts with every seed pair so that addIfAbsent below skips pairs already present.
      ImmutableMultiMap.Builder<RoutePattern, T> mappings = Immutables.multiMaps().builder();
      if (existing != null) {
        mappings.add(existing.mappings);
        for (Map.Entry<RoutePattern, T> entry : existing.mappings.entries()) {
          // URI template patterns stay out of the tree; only the scan in choose reaches them.
          if (!(entry.getKey() instanceof URITemplatePattern)) {
            segmentTree.add(entry.getKey(), entry.getValue());
          }
        }
      }
      ImmutableMultiMap<RoutePattern, T> overrides = this.overrides.build();
      // TreeMap(Map) orders keys by RoutePattern's natural ordering, and that order is also the
      // scan order in choose.
      NavigableMap<RoutePattern, RoutePatternTarget<T>> routes = new TreeMap<>(
          (existing == null ? Collections.emptyMap() : existing.routes));
      boolean hasAPEXSyntaxPattern = (existing != null && existing.hasAPEXSyntaxPattern);
      for (Map.Entry<RoutePattern, T> entry : overrides.entries()) {
        RoutePattern pattern = entry.getKey();
        T value = entry.getValue();
        // Only pairs not yet in mappings get an order. For example, a seed index of 3 plus two new
        // pairs gives the pairs orders 3 and 4 and gives the new set the index 5.
        if (mappings.addIfAbsent(pattern, value)) {
          // putIfAbsent keeps the first target seen for a pattern, so routes and choose return
          // only that target, while mappings keeps all of them.
          routes.putIfAbsent(pattern, new RoutePatternTarget<>(declarationIndex, value));
          if (pattern instanceof URITemplatePattern) {
            hasAPEXSyntaxPattern = true;
          } else  {
            segmentTree.add(pattern, value);
          }
          declarationIndex++;
        }
      }
      return new RoutePatternSetImpl<T>(
          declarationIndex, routes, mappings.build(), segmentTree, hasAPEXSyntaxPattern);
    }

    @Override
    public String toString() {
      // Builds a complete set on each call.
      return build().toString();
    }
  }

  /**
   * Result of a lookup: the matching pattern, its match data and its declaration order, plus a
   * target set holding exactly the one target stored in routes.
   */
  private static final class MatchedTargetImpl<T> implements MatchedTarget<T> {

    private final int index;
    private final RoutePatternMatch match;
    private final RoutePattern pattern;
    private final Set<T> targets;

    private MatchedTargetImpl(
        RoutePatternMatch match, RoutePattern pattern, int index, T target) {
      this.match = match;
      this.pattern = pattern;
      this.index = index;
      this.targets = new LinkedHashSet<>();
      targets.add(target);
    }

    @Override
    public int index() {
      return index;
    }

    @Override
    public MultiMap<String, String> parameters() {
      return match.parameters();
    }

    @Override
    public MultiMap<String, String> parameters(boolean decode) {
      return match.parameters(decode);
    }

    @Override
    public RoutePattern pattern() {
      return pattern;
    }

    @Override
    public Set<T> targets() {
      return targets;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("MatchedRequestPattern [index=");
      builder.append(index);
      builder.append(", pattern=");
      builder.append(pattern);
      builder.append(", match=");
      builder.append(match);
      builder.append(", targets=");
      builder.append(targets);
      builder.append("]");
      return builder.toString();
    }
  }

  /**
   * Value stored in routes: a target paired with the order in which it was declared.
   */
  public static class RoutePatternTarget<T> {

    private final transient int declarationOrder;
    private final T target;
    private final transient int hashCode;

    RoutePatternTarget(int declarationOrder, T target) {
      this.declarationOrder = declarationOrder;
      this.target = target;
      this.hashCode = Objects.hash(target);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (!(obj instanceof RoutePatternTarget<?>)) {
        return false;
      }
      RoutePatternTarget<?> other = (RoutePatternTarget<?>) obj;
      // Equality uses only the target and ignores declarationOrder, so the same pairs declared in
      // a different order compare equal. The cached hashes are compared first to reject unequal
      // targets quickly.
      return (hashCode == other.hashCode) && Objects.equals(target, other.target);
    }

    @Override
    public int hashCode() {
      // Recomputes the same value that is cached in the hashCode field.
      return Objects.hash(target);
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("RoutePatternMappingImpl [declarationOrder=");
      builder.append(declarationOrder);
      builder.append(", target=");
      builder.append(target);
      builder.append("]");
      return builder.toString();
    }
  }

  /**
   * Every pair, including extra targets for one pattern; backs entries().
   */
  private final transient ImmutableMultiMap<RoutePattern, T> mappings;

  /**
   * One entry per pattern, which determines size, isEmpty, equality and scan order.
   */
  private final NavigableMap<RoutePattern, RoutePatternTarget<T>> routes;

  private final transient PathNode<T> segmentTree;



  /**
   * Set once any URITemplatePattern has been added; forces the full scan in
   * choose(HttpServletRequest).
   */
  private boolean hasAPEXSyntaxPattern;

  private RoutePatternSetImpl(int declarationIndex,
                              NavigableMap<RoutePattern, RoutePatternTarget<T>> routes,
                              ImmutableMultiMap<RoutePattern, T> mappings,
                              PathNode<T> segmentTree,
                              boolean hasAPEXSyntaxPattern) {
    this.declarationIndex = declarationIndex;
    this.routes = routes;
    this.mappings = mappings;
    this.segmentTree = segmentTree;
    this.hasAPEXSyntaxPattern = hasAPEXSyntaxPattern;
  }

  @Override
  public MatchedTarget<T> choose(HttpServletRequest request) {
    UriRequest uri = UriRequest.uriRequest(request);
    String path = uri.getPathInfo();
    PathNodeTraversalResult<RoutePattern> chooseResult = null;
    if (path != null) {
      // Try the segment tree first; if its candidate does not match the request,
      // treat the lookup as ambiguous so that all routes are scanned below.
      chooseResult = segmentTree.choose(path);
      RoutePattern candidate = chooseResult.getValue();
      if (candidate != null) {
        final RoutePatternTarget<T> target = routes.get(candidate);
        if (target != null) {
          RoutePatternMatch match = candidate.matches(uri);
          if (match != null) {
            return new MatchedTargetImpl<>(
                match, candidate, target.declarationOrder, target.target);
          }
          chooseResult = PathNodeTraversalResult.ambiguousMatch();
        }
      }
    }
    // Scan all routes when URI template patterns are present (they are not in the
    // segment tree) or when the segment tree lookup was ambiguous.
    if (hasAPEXSyntaxPattern || (chooseResult != null && chooseResult.getMatchType() == TraversalMatchType.AMBIGUOUS_MATCH)) {
      // Returns the first matching pattern in key order, which is not necessarily the lowest
      // declaration order.
      for (Map.Entry<RoutePattern, RoutePatternTarget<T>> entry : routes.entrySet()) {
        RoutePattern pattern = entry.getKey();
        RoutePatternTarget<T> target = entry.getValue();
        RoutePatternMatch match = pattern.matches(uri);
        if (match != null) {
          return new MatchedTargetImpl<>(match, pattern, target.declarationOrder, target.target);
        }
      }
    }
    return null; // no matches
  }


  @Override
  public MatchedTarget<T> choose(String path) {
    // Try the segment tree first; if its candidate does not match the path,
    // fall back to scanning all routes.
    RoutePattern byPathSegment = segmentTree.choose(path).getValue();
    if (byPathSegment != null) {
      RoutePattern candidate = byPathSegment;
      final RoutePatternTarget<T> target = routes.get(candidate);
      if (target != null) {
        RoutePatternMatch match = candidate.matches(path);
        if (match != null) {
          return new MatchedTargetImpl<>(
              match, candidate, target.declarationOrder, target.target);
        }
      }

    }
    // No match
    for (Map.Entry<RoutePattern, RoutePatternTarget<T>> entry : routes.entrySet()) {
      // The first match in key order wins; the tree candidate may be tried again here.
      RoutePattern pattern = entry.getKey();
      RoutePatternTarget<T> target = entry.getValue();
      RoutePatternMatch match = pattern.matches(path);
      if (match != null) {
        return new MatchedTargetImpl<>(match, pattern, target.declarationOrder, target.target);
      }
    }
    return null; // no matches
  }

  public boolean containsKey(Object key) {
    // Checks patterns only, not targets.
    return routes.containsKey(key);
  }

  @Override
  public ImmutableCollection<Map.Entry<RoutePattern, T>> entries() {
    // Every pair, including the extra targets that routes does not hold.
    return mappings.entries();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    RoutePatternSetImpl<?> other = (RoutePatternSetImpl<?>) obj;
    if (routes == null) {
      if (other.routes != null) {
        return false;
      }
    } else if (!routes.equals(other.routes)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Consistent with equals, since both use only routes.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((routes == null) ? 0 : routes.hashCode());
    return result;
  }

  @Override
  public boolean isEmpty() {
    // Counts patterns, not pattern-target pairs.
    return routes.isEmpty();
  }

  @Override
  public Builder<T> modify() {
    // Starting point for a derived set; this set stays unchanged, and build() returns it if
    // nothing is added.
    return new Builder<>(this);
  }

  public int size() {
    return routes.size();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("RoutePatternSetImpl [routes=");
    builder.append(routes);
    builder.append("]");
    return builder.toString();
  }
}
