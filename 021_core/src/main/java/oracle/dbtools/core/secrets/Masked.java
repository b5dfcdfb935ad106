/*
 * XOR-masks a copy of secret bytes with a random pad of equal length; reveal undoes the XOR into a
 * new array that its caller must erase.
 */
package oracle.dbtools.core.secrets;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Holds secret bytes masked with a one-time pad of the same length, so the plain value is not kept
 * in memory between uses.
 */
final class Masked {
	private static final SecureRandom RANDOM = new SecureRandom();

	private final byte[] pad;
	private final byte[] masked;

	Masked(byte[] plain) {
		pad = new byte[plain.length];
		RANDOM.nextBytes(pad);
		masked = new byte[plain.length];
		for (int i = 0; i < plain.length; i++) {
			// Example: plain 0x41 with pad 0x0F stores 0x4E, and reveal gives 0x4E ^ 0x0F = 0x41;
			// the plain array itself is not changed.
			masked[i] = (byte) (plain[i] ^ pad[i]);
		}
	}

	/**
	 * @return a fresh plain copy, the caller erases it
	 */
	byte[] reveal() {
		byte[] plain = new byte[masked.length];
		for (int i = 0; i < masked.length; i++) {
			plain[i] = (byte) (masked[i] ^ pad[i]);
		}
		return plain;
	}

	int length() {
		return masked.length;
	}

	static void erase(byte[] bytes) {
		if (bytes != null) {
			Arrays.fill(bytes, (byte) 0);
		}
	}
}
