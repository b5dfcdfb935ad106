/*
 * Outcome kinds for a path-segment tree lookup.
 */
package oracle.dbtools.http.routes;

public enum TraversalMatchType {
  FULL_MATCH,
  AMBIGUOUS_MATCH,
  NO_MATCH
}
