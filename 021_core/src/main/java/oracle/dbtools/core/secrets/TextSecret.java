/*
 * Keeps password-like characters masked as UTF-16 bytes inside a Masked value, turning them back
 * into chars only for map, set, copyOf or asSecret, and erasing every temporary array in a finally
 * block. Conversion to and from BinarySecret goes through UTF-8.
 */
package oracle.dbtools.core.secrets;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Function;

/**
 * A textual secret, such as a password. The characters are kept masked and only revealed for the
 * duration of {@link #map(Function)}.
 */
public final class TextSecret {
	private static final TextSecret NONE = new TextSecret(null);

	private final Masked value;

	private TextSecret(Masked value) {
		this.value = value;
	}

	static TextSecret of(char[] value, boolean erase) {
		if (value == null) {
			return NONE;
		}
		// Masked only takes bytes, so each char is first packed into two.
		TextSecret secret = new TextSecret(new Masked(utf16(value)));
		if (erase) {
			erase(value);
		}
		return secret;
	}

	/**
	 * @return the secret given by the UTF-8 bytes of a binary secret
	 */
	public static TextSecret of(BinarySecret secret) {
		// A null argument returns null, unlike the factories, which give none().
		return secret == null ? null : secret.asText();
	}

	/**
	 * @return an independent copy of the secret, <code>null</code> for <code>null</code>
	 */
	public static TextSecret copyOf(TextSecret secret) {
		if (secret == null) {
			return null;
		}
		if (!secret.isPresent()) {
			return NONE;
		}
		// map hands over a copy that outlives its own erase; of(..., true) then masks that copy
		// with a new pad and zeroes it.
		return of(secret.map(c -> Arrays.copyOf(c, c.length)), true);
	}

	/**
	 * @return the absent secret
	 */
	public static TextSecret none() {
		return NONE;
	}

	public static void erase(char[] chars) {
		if (chars != null) {
			Arrays.fill(chars, '\0');
		}
	}

	public boolean isPresent() {
		return value != null;
	}

	/**
	 * Applies the function to a temporary plain copy of the characters, which is erased afterwards.
	 * The function must copy what it wants to keep.
	 */
	public <R> R map(Function<char[], R> function) {
		char[] plain = value == null ? new char[0] : chars(value);
		try {
			return function.apply(plain);
		} finally {
			erase(plain);
		}
	}

	/**
	 * Hands the secret as a String to a setter that needs one, such as a driver's
	 * {@code setPassword(String)}; nothing is set when the secret is absent.
	 */
	public <E extends Exception> void set(Setter<E> setter) throws E {
		// For an absent secret the setter is never called, rather than being called with null or
		// an empty string.
		if (value != null) {
			setter.set(map(String::new));
		}
	}

	/**
	 * Takes a secret as a String.
	 */
	@FunctionalInterface
	public interface Setter<E extends Exception> {
		void set(String value) throws E;
	}

	/**
	 * @return the secret as UTF-8 bytes
	 */
	public BinarySecret asSecret() {
		if (value == null) {
			return BinarySecret.none();
		}
		char[] plain = chars(value);
		ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(plain));
		try {
			// Only position to limit holds the encoded text; BinarySecret.of with true zeroes this
			// copy, and the finally block zeroes the encoder's array.
			return BinarySecret.of(Arrays.copyOfRange(bytes.array(), bytes.position(), bytes.limit()), true);
		} finally {
			erase(plain);
			BinarySecret.erase(bytes.array());
		}
	}

	@Override
	public String toString() {
		return isPresent() ? "TextSecret[****]" : "TextSecret[none]";
	}

	private static byte[] utf16(char[] chars) {
		byte[] bytes = new byte[chars.length * 2];
		for (int i = 0; i < chars.length; i++) {
			// Big-endian order: 'A' (0x0041) becomes the bytes 0x00, 0x41.
			bytes[2 * i] = (byte) (chars[i] >> 8);
			bytes[2 * i + 1] = (byte) chars[i];
		}
		return bytes;
	}

	private static char[] chars(Masked masked) {
		byte[] bytes = masked.reveal();
		try {
			// The length is always even, because utf16 writes every char as a pair.
			char[] chars = new char[bytes.length / 2];
			for (int i = 0; i < chars.length; i++) {
				// The & 0xff stops sign extension, so bytes 0x00, 0xE9 give 0x00E9 rather than a
				// negative value.
				chars[i] = (char) (((bytes[2 * i] & 0xff) << 8) | (bytes[2 * i + 1] & 0xff));
			}
			return chars;
		} finally {
			BinarySecret.erase(bytes);
		}
	}
}
