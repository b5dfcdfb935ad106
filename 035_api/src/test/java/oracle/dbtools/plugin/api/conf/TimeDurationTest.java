/*
 * Checks that TimeDuration.parse reads a count with an optional unit suffix and rejects any other
 * text.
 */
package oracle.dbtools.plugin.api.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TimeDurationTest {

	@Test
	void parsesUnitsAndComparesLengths() {
		assertEquals(new TimeDuration(10, TimeUnit.SECONDS), TimeDuration.parse("10s"));
		assertEquals(500L, TimeDuration.parse("500ms").toMillis());
		// Equality compares the length of time, not the unit it is written in: 60 seconds equals
		// one minute.
		assertEquals(TimeDuration.parse("60s"), TimeDuration.parse("1m"));
		assertEquals(TimeUnit.SECONDS, TimeDuration.parse("5").unit(), "no unit counts seconds");
		// The unit letter is accepted in either case and printed back in lower case.
		assertEquals("30m", TimeDuration.parse("30M").toString());
		assertFalse(TimeDuration.disabled().enabled());
	}

	@Test
	void rejectsWhatIsNotADuration() {
		// Negative, fractional, spaced, empty and null texts must all fail, and each failure
		// message names the case that failed.
		for (String text : new String[] { "-1", "1.5h", "10 min", "", null }) {
			assertThrows(IllegalArgumentException.class, () -> TimeDuration.parse(text), String.valueOf(text));
		}
	}
}
