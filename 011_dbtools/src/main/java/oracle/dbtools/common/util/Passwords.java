/*
 * Converts passwords between plain text and their stored Base64 form, with UTF-8 on both sides.
 */
package oracle.dbtools.common.util;

import java.nio.charset.StandardCharsets;

/**
 * Encodes passwords stored in legacy configuration files, so they are not kept as plain text.
 * {@link #goingOut(String)} encodes a password being written, {@link #comingIn(String)} decodes one
 * being read; the stored form is the Base64 of the UTF-8 bytes of the password.
 */
public final class Passwords {
	private Passwords() {
	}

	/**
	 * @param encoded a password as stored
	 * @return the password
	 * @throws IllegalArgumentException if the text is not in the stored form
	 */
	public static String comingIn(String encoded) {
		// Decoding and then reading as UTF-8 reverses goingOut: goingOut of "ab" gives "YWI=", and
		// comingIn of that gives "ab"; null input throws NullPointerException.
		return new String(java.util.Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
	}

	/**
	 * @param password a password
	 * @return the password in the stored form
	 */
	public static String goingOut(String password) {
		return java.util.Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
	}
}
