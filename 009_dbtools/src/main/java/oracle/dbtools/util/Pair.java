/*
 * Holds two values without change and compares pairs by value: two pairs are equal, and hash
 * alike, when their first values and their second values are equal, nulls included.
 */
package oracle.dbtools.util;

import java.util.Objects;

/**
 * Two values kept together.
 */
public class Pair<F, S> {
	private final F first;
	private final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F first() {
		return first;
	}

	public S second() {
		return second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		// Any Pair matches whatever its type arguments, so (1, a) equals another (1, a) however F
		// and S were declared.
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
