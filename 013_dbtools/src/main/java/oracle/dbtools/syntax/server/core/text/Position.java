/*
 * Immutable line and character pair used as a coordinate in text. It is built through a mutable
 * Builder whose build() hands back the shared ZERO instance for [0:0] and a new object for
 * anything else. Ordering is by line, then by character. Two positions with equal fields are
 * equal, share a hash code and compare as 0.
 */
package oracle.dbtools.syntax.server.core.text;

import java.util.Objects;

public class Position implements Comparable<Position> {
	private final static Position ZERO = new Position(0,  0);
	private final int line;
	private final int character;
	
	
	public static class Builder {		
		private int line;
		private int character;

		private Builder() {
		}
		
		public Builder line(int line) {
			this.line = line;
			return this;
		}
		
		public Builder character(int character) {
			this.character = character;
			return this;
		}
		
		public Position build() {
			// Interning [0:0] means zero(), of(0,0) and an untouched builder all return the same
			// object. Other values are fresh objects on each call, so callers must still compare
			// with equals.
			if (line==0 && character==0) {
				return ZERO;
			}
			else {
				return new Position(this);
			}
		}
	}
	
	private Position(Builder builder) {
		this(builder.line, builder.character);
	}

	private Position(int line, int character) {
		this.line = line;
		this.character = character;
	}
	
	public static Position of(int line, int character) {
		return Position.builder()
				.line(line)
				.character(character)
				.build();
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public static Position zero() {
		return ZERO;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this==o) return true;
		if (o==null || getClass()!=o.getClass()) return false;
		Position position = (Position) o;
		return line == position.line && character == position.character;
	}

	@Override
	public int hashCode() {
		return Objects.hash(line, character);
	}

	/**
	 * Returns a builder preloaded with this position so a caller can change one coordinate; for
	 * example, p.modify().character(0).build() moves to the start of p's line.
	 */
	public Builder modify() {
		return builder().line(line).character(character);
	}

	public int character() {
		return this.character;
	}

	public int line() {
		return this.line;
	}

	@Override
	public String toString() {
		return "["+line+":"+character+"]";
	}

	@Override
	public int compareTo(Position other) {
		// Line decides first and character only breaks ties, so [2:0] sorts after [1:99] because
		// lineDiff is 1. The result is a plain difference, so callers should test only its sign.
		final int lineDiff = (line() - other.line());
		if (lineDiff==0) {
			final int characterDiff = (character() - other.character());
			return characterDiff;
		}
		else {
			return lineDiff;
		}
	}

	public boolean greaterThanOrEqual(Position other) {
		return this.compareTo(other) >= 0;
	}

	public boolean lessThanOrEqual(Position other) {
		return this.compareTo(other) <= 0;
	}
}
