/*
 * Fills a char array from a Reader, looping because one read call may return fewer characters than
 * asked.
 */
package oracle.dbtools.json;

import java.io.IOException;
import java.io.Reader;

/**
 * Reading helpers of the JSON parser.
 */
final class Readers {
	private Readers() {
	}

	/**
	 * Reads until the array is full or the input ends.
	 *
	 * @return the number of characters read
	 */
	static int read(Reader r, char[] chars) throws IOException {
		int count = 0;
		while (count < chars.length) {
			int n = r.read(chars, count, chars.length - count);
			// A negative count means end of input, so the result is below the array length, or
			// zero for an empty reader.
			if (n < 0) {
				break;
			}
			count += n;
		}
		return count;
	}
}
