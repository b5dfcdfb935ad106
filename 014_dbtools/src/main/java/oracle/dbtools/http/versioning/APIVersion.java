/*
 * Parses a dot separated version number once into integers, then orders, compares and hashes
 * versions by those integers alone, so 25.4 and 25.4.0 count as the same version. Each instance is
 * immutable. Lifecycle, termination date and the previous and next links change only through
 * modify(): set values on the Builder, then build a new instance that keeps the same number.
 */
package oracle.dbtools.http.versioning;

import java.time.Instant;
import java.util.Objects;

/**
 * A version of an API, such as {@code 25.4.0}. Versions are ordered by their numbers; each may
 * link to the version before and after it.
 */
public final class APIVersion implements Comparable<APIVersion> {

	private final String versionNumber;
	/**
	 * The integers of versionNumber in order, e.g. [25, 4, 0] for "25.4.0"; every comparison,
	 * equality test and hash uses these, never the text.
	 */
	private final int[] parts;
	private final APIVersionLifecycle lifecycle;
	private final Instant terminationDate;
	private final APIVersion previous;
	private final APIVersion next;

	private APIVersion(String versionNumber, APIVersionLifecycle lifecycle, Instant terminationDate, APIVersion previous, APIVersion next) {
		this.versionNumber = versionNumber;
		this.parts = parse(versionNumber);
		this.lifecycle = lifecycle;
		this.terminationDate = terminationDate;
		this.previous = previous;
		this.next = next;
	}

	/**
	 * The active version with the given number.
	 *
	 * @throws IllegalArgumentException if the number is not made of dot separated integers
	 */
	public static APIVersion valueOf(String versionNumber) {
		return new APIVersion(versionNumber, APIVersionLifecycle.ACTIVE, null, null, null);
	}

	public String versionNumber() {
		return versionNumber;
	}

	public APIVersionLifecycle lifecycle() {
		return lifecycle;
	}

	/**
	 * When a deprecated version stops being served, or null.
	 */
	public Instant terminationDate() {
		return terminationDate;
	}

	public APIVersion previous() {
		return previous;
	}

	public APIVersion next() {
		return next;
	}

	public boolean isEarlierThan(APIVersion other) {
		return compareTo(other) < 0;
	}

	@Override
	public int compareTo(APIVersion o) {
		// Missing trailing parts count as zero: comparing 25.4 with 25.4.1 pads 25.4 to 25.4.0 and
		// returns negative at index 2, while 25.4 against 25.4.0 finds no difference and returns
		// 0.
		int n = Math.max(parts.length, o.parts.length);
		for (int i = 0; i < n; ++i) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < o.parts.length ? o.parts[i] : 0;
			if (a != b) {
				return Integer.compare(a, b);
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality ignores lifecycle, termination date and links, so a deprecated copy and an
		// active copy of one number are equal.
		return obj instanceof APIVersion && compareTo((APIVersion) obj) == 0;
	}

	@Override
	public int hashCode() {
		int n = parts.length;
		while (n > 0 && parts[n - 1] == 0) {
			n--;
		}
		int hash = 1;
		for (int i = 0; i < n; ++i) {
			hash = 31 * hash + parts[i];
		}
		return hash;
	}

	@Override
	public String toString() {
		return versionNumber;
	}

	public Builder modify() {
		return new Builder(this);
	}

	private static int[] parse(String versionNumber) {
		Objects.requireNonNull(versionNumber);
		// Surrounding whitespace is ignored, but any part that is empty or not an integer, as in
		// 1..2 or 1.x, fails parseInt and becomes an IllegalArgumentException.
		String[] texts = versionNumber.trim().split("\\.");
		int[] parts = new int[texts.length];
		try {
			for (int i = 0; i < texts.length; ++i) {
				parts[i] = Integer.parseInt(texts[i]);
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a version number: " + versionNumber, e);
		}
		return parts;
	}

	public static final class Builder {
		private final String versionNumber;
		private APIVersionLifecycle lifecycle;
		private Instant terminationDate;
		private APIVersion previous;
		private APIVersion next;

		/**
		 * The number is copied and has no setter, so a built version always compares equal to the
		 * one it came from.
		 */
		private Builder(APIVersion existing) {
			this.versionNumber = existing.versionNumber;
			this.lifecycle = existing.lifecycle;
			this.terminationDate = existing.terminationDate;
			this.previous = existing.previous;
			this.next = existing.next;
		}

		public Builder lifecycle(APIVersionLifecycle lifecycle) {
			this.lifecycle = lifecycle;
			return this;
		}

		public Builder terminationDate(Instant terminationDate) {
			this.terminationDate = terminationDate;
			return this;
		}

		public Builder previous(APIVersion previous) {
			this.previous = previous;
			return this;
		}

		public Builder next(APIVersion next) {
			this.next = next;
			return this;
		}

		public APIVersion build() {
			return new APIVersion(versionNumber, lifecycle, terminationDate, previous, next);
		}
	}
}
