/*
 * Holds secret bytes in a Masked value and exposes them only to a function or as a TextSecret,
 * zeroing every temporary plain copy afterwards; null input maps to the shared absent instance.
 */
package oracle.dbtools.core.secrets;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Function;

/**
 * A binary secret value. The bytes are only revealed for the duration of {@link #map(Function)}.
 */
public final class BinarySecret {
	private static final BinarySecret NONE = new BinarySecret(null);

	private final Masked value;

	private BinarySecret(Masked value) {
		this.value = value;
	}

	/**
	 * Masked copies the bytes first, so erasing the caller's array afterwards loses nothing.
	 */
	static BinarySecret of(byte[] value, boolean erase) {
		if (value == null) {
			return NONE;
		}
		BinarySecret secret = new BinarySecret(new Masked(value));
		if (erase) {
			erase(value);
		}
		return secret;
	}

	public static BinarySecret none() {
		return NONE;
	}

	public boolean isPresent() {
		return value != null;
	}

	/**
	 * Applies the function to a temporary plain copy of the bytes, which is erased afterwards. The
	 * function must copy what it wants to keep.
	 */
	public <R> R map(Function<byte[], R> function) {
		// An absent secret gives the function an empty array rather than null.
		byte[] plain = value == null ? new byte[0] : value.reveal();
		try {
			return function.apply(plain);
		} finally {
			// Runs even when the function throws, so the plain copy is always zeroed.
			erase(plain);
		}
	}

	/**
	 * @return the bytes decoded as UTF-8 text
	 */
	public TextSecret asText() {
		if (value == null) {
			return TextSecret.none();
		}
		byte[] plain = value.reveal();
		CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
		try {
			// Only position to limit holds decoded text, and the backing array can be longer;
			// TextSecret.of with true then zeroes this copy as well.
			return TextSecret.of(Arrays.copyOfRange(chars.array(), chars.position(), chars.limit()), true);
		} finally {
			erase(plain);
			Arrays.fill(chars.array(), '\0');
		}
	}

	public static void erase(byte[] bytes) {
		Masked.erase(bytes);
	}

	@Override
	public String toString() {
		return isPresent() ? "BinarySecret[****]" : "BinarySecret[none]";
	}
}
