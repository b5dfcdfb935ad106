/*
 * A product error is an Identifier plus three translatable texts; message is always expected,
 * while cause and action may be null. Identifier is an immutable value whose equality covers both
 * prefix and number.
 */
package oracle.dbtools.plugin.api.errors;

import java.util.Objects;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A numbered product error message: what went wrong, its cause and the action to take.
 */
public interface ProductErrorMessage {

	/**
	 * Identifies a product error message by its product prefix and number, written for example as
	 * {@code PREFIX-25001}.
	 */
	final class Identifier {

		public static Identifier of(String prefix, int number) {
			return new Identifier(prefix, number);
		}

		private final String prefix;
		private final int number;

		private Identifier(String prefix, int number) {
			this.prefix = Objects.requireNonNull(prefix);
			this.number = number;
		}

		public int number() {
			return number;
		}

		public String prefix() {
			return prefix;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Identifier)) {
				return false;
			}
			Identifier other = (Identifier) obj;
			// Both parts must match, so ABC-1 and XYZ-1 are different identifiers.
			return number == other.number && prefix.equals(other.prefix);
		}

		@Override
		public int hashCode() {
			return Objects.hash(prefix, number);
		}

		@Override
		public String toString() {
			// Pads the number to at least five digits: prefix ABC with number 42 prints as
			// ABC-00042, while 123456 keeps all six digits.
			return prefix + '-' + String.format("%05d", number);
		}
	}

	/**
	 * The action to take, or null.
	 */
	Translatable action();

	/**
	 * The cause, or null.
	 */
	Translatable cause();

	Identifier id();

	/**
	 * What went wrong.
	 */
	Translatable message();
}
