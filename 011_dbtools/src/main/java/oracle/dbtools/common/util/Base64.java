/*
 * Thin wrappers over the basic codec of java.util.Base64, plus a char-array decoder that erases
 * its intermediate byte copies.
 */
package oracle.dbtools.common.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Base 64 encoding in the standard alphabet, with padding.
 */
public final class Base64 {
	private Base64() {
	}

	/**
	 * @return the bytes the base 64 text encodes
	 * @throws IllegalArgumentException if the text is not base 64
	 */
	public static byte[] base64ToByteArray(String text) {
		// Only surrounding whitespace is trimmed; the basic decoder rejects line breaks inside the
		// text.
		return java.util.Base64.getDecoder().decode(text.trim());
	}

	/**
	 * @return the bytes as base 64 text
	 */
	public static String byteArrayToBase64(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Decodes base 64 text held in a character array, without making a String of it, so that a
	 * secret can be erased afterwards.
	 *
	 * @return the bytes the text encodes
	 * @throws IllegalArgumentException if the text is not base 64
	 */
	public static byte[] safeBase64ToByteArray(char[] text) {
		// Chars outside ISO-8859-1 encode as the replacement ? byte, which the decoder then
		// rejects. Unlike base64ToByteArray, this method trims no whitespace.
		ByteBuffer ascii = StandardCharsets.ISO_8859_1.encode(CharBuffer.wrap(text));
		// The buffer's backing array may be longer than its content, so only the range from
		// position to limit is copied.
		byte[] encoded = Arrays.copyOfRange(ascii.array(), ascii.position(), ascii.limit());
		try {
			return java.util.Base64.getDecoder().decode(encoded);
		} finally {
			// Both the copy and the whole backing array are zeroed, even when decoding throws. The
			// caller's char array and the returned bytes are left as they are.
			Arrays.fill(encoded, (byte) 0);
			Arrays.fill(ascii.array(), (byte) 0);
		}
	}
}
