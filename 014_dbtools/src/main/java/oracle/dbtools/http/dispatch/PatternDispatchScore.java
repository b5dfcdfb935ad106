/*
 * Ranks a route-pattern match by the priority logic inherited from PriorityDispatchScore, and
 * breaks priority ties by comparing route patterns. Equality and hashing add the overlap flag, the
 * name and the pattern to the superclass state. The string form shows only the pattern.
 */
package oracle.dbtools.http.dispatch;

import java.util.Objects;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.routes.RoutePattern;

public class PatternDispatchScore extends PriorityDispatchScore implements HasRoutePattern {
	private final boolean hasOverlaps;
	private final String name;
	
	public PatternDispatchScore(DispatchableResourceType type, int priority, String name, RoutePattern pattern, boolean hasOverlaps) {
		super(type, priority);
		this.name = name;
		this.pattern = pattern;
		this.hasOverlaps = hasOverlaps;
	}

	@Override
	public int compareTo(DispatchScore o) {
		// The pattern tie-break applies only when the superclass reports a tie and the other score
		// is also a PatternDispatchScore; against any other DispatchScore type, a superclass
		// result of 0 stands.
		int diff = super.compareTo(o);
		if(diff == 0) {
			if(o instanceof PatternDispatchScore) {
				PatternDispatchScore other = (PatternDispatchScore) o;
				// The arguments are reversed (other against this), so ties order opposite to
				// RoutePattern's natural order.
				diff = other.pattern.compareTo(pattern);
			}
		}
		return diff;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof PatternDispatchScore))
			return false;
		PatternDispatchScore other = (PatternDispatchScore) obj;
		// hasOverlaps and name take part in equality but not in compareTo, so two scores can
		// compare as 0 and still be unequal.
		return hasOverlaps == other.hasOverlaps && Objects.equals(name, other.name) && Objects.equals(pattern, other.pattern);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(hasOverlaps, name, pattern);
		return result;
	}

	public final boolean hasOverlaps() {
		return hasOverlaps;
	}

	/**
	 * Reports a match for every instance, whatever its priority or pattern.
	 */
	public boolean isMatch() {
		return true;
	}
	
	public String name() {
		return name;
	}

	private final RoutePattern pattern;

	@Override
	public RoutePattern pattern() {
		return pattern;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PatternDispatchScore [pattern=");
		builder.append(pattern);
		builder.append("]");
		return builder.toString();
	}
	
}
