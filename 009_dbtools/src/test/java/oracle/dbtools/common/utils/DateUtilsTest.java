/*
 * Checks that DD-MON-YY and DD-MON-YYYY text gives the expected calendar day in the system zone.
 * Two-digit years 06 and 95 become 2006 and 1995, and month names match in either case.
 */
package oracle.dbtools.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

	@Test
	void twoAndFourDigitYearsGiveModernDates() {
		assertEquals(LocalDate.of(2006, 3, 19), local("19-MAR-06"));
		assertEquals(LocalDate.of(1995, 12, 1), local("01-dec-95"));
		assertEquals(LocalDate.of(2006, 3, 19), local("19-MAR-2006"));
	}

	private static LocalDate local(String text) {
		return DateUtils.getDateFromOracleDateFormat(text).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
