/*
 * Holds two fixed values and serves as an immutable Map.Entry, first as key and second as value.
 */
package oracle.dbtools.common.util;

import java.util.Map;
import java.util.Objects;

/**
 * Two values; also a read only {@link Map.Entry} of the first to the second.
 */
public final class Pair<A, B> implements Map.Entry<A, B> {
	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> Pair<A, B> pair(A first, B second) {
		return new Pair<>(first, second);
	}

	public A first() {
		return first;
	}

	public B second() {
		return second;
	}

	@Override
	public A getKey() {
		return first;
	}

	@Override
	public B getValue() {
		return second;
	}

	/**
	 * @throws UnsupportedOperationException always, a pair cannot be changed
	 */
	@Override
	public B setValue(B value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Any Map.Entry with an equal key and value equals the pair, a HashMap entry included.
		if (!(obj instanceof Map.Entry)) {
			return false;
		}
		Map.Entry<?, ?> other = (Map.Entry<?, ?>) obj;
		return Objects.equals(first, other.getKey()) && Objects.equals(second, other.getValue());
	}

	@Override
	public int hashCode() {
		// XOR of the two hashes is the Map.Entry hash rule, which keeps pairs and other entries
		// consistent in hashed collections; a pair of two equal values hashes to 0.
		return Objects.hashCode(first) ^ Objects.hashCode(second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
