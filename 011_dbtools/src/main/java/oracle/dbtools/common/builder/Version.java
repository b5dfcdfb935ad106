/*
 * Immutable change counter for builders. next() returns a new instance one higher, and comparison,
 * equality and hashing all go by the number alone.
 */
package oracle.dbtools.common.builder;

/**
 * The number of changes a {@link BuilderBase} has seen; each change gives the next version.
 */
public final class Version implements Comparable<Version> {
	/** The version of a builder before any change. */
	public static final Version INITIAL = new Version(0);

	private final long number;

	private Version(long number) {
		this.number = number;
	}

	/**
	 * @return the version after one more change
	 */
	public Version next() {
		return new Version(number + 1);
	}

	public long number() {
		return number;
	}

	@Override
	public int compareTo(Version o) {
		return Long.compare(number, o.number);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal numbers mean equal versions, so any two results of INITIAL.next() are equal
		// although they are different objects.
		return obj instanceof Version && ((Version) obj).number == number;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(number);
	}

	@Override
	public String toString() {
		return Long.toString(number);
	}
}
