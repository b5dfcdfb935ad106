/*
 * A single process-wide source of secure random bytes and random identifiers, reached through
 * getInstance or through injection.
 */
package oracle.dbtools.common;

import jakarta.inject.Inject;

import java.security.SecureRandom;
import java.util.Base64;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The process wide source of secure random values.
 */
@Provides
public final class SecureEntropy {
	private static final SecureEntropy INSTANCE = new SecureEntropy();

	/** Random bytes per identifier: 128 bits. */
	private static final int IDENTIFIER_BYTES = 16;

	/**
	 * One generator shared by all callers; SecureRandom can be used from several threads.
	 */
	private final SecureRandom random = new SecureRandom();

	@Inject
	private SecureEntropy() {
	}

	public static SecureEntropy getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the shared secure random number generator
	 */
	public SecureRandom secureRandom() {
		return random;
	}

	/**
	 * @param length the number of bytes
	 * @return new random bytes
	 */
	public byte[] randomBytes(int length) {
		// A negative length throws NegativeArraySizeException; zero gives an empty array.
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * @return a new random identifier of 128 bits, as URL safe base 64 text without padding
	 */
	public String randomIdentifier() {
		// 16 bytes in URL-safe base 64 without padding always give 22 characters.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(IDENTIFIER_BYTES));
	}
}
