/*
 * Text span given by a start and end Position, built through a Builder that defaults both ends to
 * [0:0]. Ranges order by start and then by end. Both contains methods use Position's ordering with
 * inclusive bounds at each end. build() does not check that start precedes end, so callers must
 * supply them in order.
 */
package oracle.dbtools.syntax.server.core.text;

import java.util.Objects;

public class Range implements Comparable<Range> {
	private final Position start;
	private final Position end;
	
	
	public static class Builder {		
		private Position start;
		private Position end;

		private Builder() {
			start = Position.of(0, 0);
			end = Position.of(0, 0);
		}
		
		public Builder start(Position start) {
			this.start = start;
			return this;
		}
		
		public Builder end(Position end) {
			this.end = end;
			return this;
		}
		
		public Range build() {
			return new Range(this);
		}
	}
	
	private Range(Builder builder) {
		this.start = builder.start;
		this.end = builder.end;
	}

	public static Range none() {
		return of(Position.zero(), Position.zero());
	}
	
	public static Range of(Position start, Position end) {
		return builder().start(start).end(end).build();
	}
	
	/**
	 * Whole-line span from character 0 of startLine through Integer.MAX_VALUE on endLine, so any
	 * character on endLine falls inside; for example, of(3,5) covers [3:0] to [5:2147483647].
	 */
	public static Range of(int startLine, int endLine) {
		return of(startLine, 0, endLine, Integer.MAX_VALUE);
	}
	
	public static Range of(int startLine, int startCharacter, int endLine, int endCharacter) {
		return of(Position.of(startLine, startCharacter), Position.of(endLine, endCharacter));
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public Position start() {
		return start;
	}

	public Position end() {
		return end;
	}

	@Override
	public String toString() {
		return start+"->"+end;
	}

	@Override
	public int compareTo(Range other) {
		final int startDiff = start.compareTo(other.start);
		if (startDiff==0) {
			final int endDiff = end.compareTo(other.end);
			return endDiff;
		}
		else {
			return startDiff;
		}
	}
	
	public boolean equals(Object o) {
		if (this==o) return true;
		if (o==null || getClass()!=o.getClass()) return false;
		Range range = (Range) o;
		return start.equals(range.start) && end.equals(range.end);
	}
	
	/**
	 * Inclusive at both ends: for [1:0]->[1:5], both [1:0] and [1:5] count as contained.
	 */
	public boolean contains(Position position) {
		return position.greaterThanOrEqual(start()) && position.lessThanOrEqual(end());
	}
	
	/**
	 * True when the other range lies within this one, shared endpoints included, so a range
	 * contains itself.
	 */
	public boolean contains(Range range) {
		return start.lessThanOrEqual(range.start)
			&& end.greaterThanOrEqual(range.end);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(start, end);
	}
}
