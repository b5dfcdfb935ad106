/*
 * Decides which PL/SQL exceptions merging two typed values can raise, judging only by whether the
 * two types are equal.
 */
package oracle.dbtools.app.injection0;

import java.util.EnumSet;
import java.util.Objects;

/**
 * The conversions between PL/SQL types.
 */
final class TypeConversion {
	private TypeConversion() {
	}

	/**
	 * The exceptions that bringing values of the two types to one type can raise: none for one
	 * type, a conversion error for two.
	 */
	static EnumSet<PlsqlException> exceptionsFromMerge(PlsqlType a, PlsqlType b) {
		// Objects.equals makes two null types count as the same, so they raise nothing. Each call
		// returns a new mutable set.
		return Objects.equals(a, b) ? EnumSet.noneOf(PlsqlException.class) : EnumSet.of(PlsqlException.VALUE_ERROR);
	}
}
