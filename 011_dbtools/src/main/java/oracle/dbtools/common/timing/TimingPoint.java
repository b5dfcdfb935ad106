/*
 * Immutable pairing of a log level and an operation name that keys a timed operation. Equality and
 * hashing cover both fields, so the same name at TIMING and at FINE_TIMING makes two distinct
 * points. Changes go through modify, which copies the fields into a Builder whose build runs the
 * null-checking constructor again.
 */
package oracle.dbtools.common.timing;

import java.util.Objects;
import java.util.logging.Level;

/**
 * A named operation whose duration is logged at a timing level.
 */
public final class TimingPoint {
	/** The level of main operations. */
	public static final TimingLevel TIMING = TimingLevel.TIMING;
	/** The level of finer operations. */
	public static final TimingLevel FINE_TIMING = TimingLevel.FINE_TIMING;

	private final Level level;
	private final String name;

	public TimingPoint(Level level, String name) {
		this.level = Objects.requireNonNull(level);
		this.name = Objects.requireNonNull(name);
	}

	public Level level() {
		return level;
	}

	public String name() {
		return name;
	}

	/**
	 * @return a builder starting from this timing point
	 */
	public Builder modify() {
		return new Builder(level, name);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TimingPoint)) {
			return false;
		}
		TimingPoint other = (TimingPoint) obj;
		return level.equals(other.level) && name.equals(other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(level, name);
	}

	@Override
	public String toString() {
		// Only the name is printed, so two points that differ only in level print alike.
		return name;
	}

	/**
	 * Builds a {@link TimingPoint}.
	 */
	public static final class Builder {
		private Level level;
		private String name;

		private Builder(Level level, String name) {
			this.level = level;
			this.name = name;
		}

		public Builder level(Level level) {
			this.level = level;
			return this;
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		/**
		 * A builder given a null level or name fails here with NullPointerException from the
		 * constructor, not in its setter.
		 */
		public TimingPoint build() {
			return new TimingPoint(level, name);
		}
	}
}
