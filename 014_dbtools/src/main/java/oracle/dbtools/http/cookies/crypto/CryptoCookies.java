/*
 * Protects name/value pairs carried in a cookie. set form-encodes the pairs and encrypts them
 * under a fresh random IV. It then appends a MAC over the cookie name plus IV and ciphertext, and
 * writes the URL-safe Base64 of IV, ciphertext and MAC. get reverses this, checking the MAC before
 * any decryption. It answers null for a value that is absent, malformed, signed for another name
 * or undecryptable. Cipher and Mac instances are created on each call, so the SecureRandom is the
 * only state shared between requests.
 */
package oracle.dbtools.http.cookies.crypto;

import jakarta.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.MultiAssociativeArray;
import oracle.dbtools.http.cookies.HttpCookies;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Cookies whose values the client can neither read nor alter: the name/value pairs are encrypted
 * with the encryption key and signed with the MAC key of the {@link CryptoKeys}. The signature
 * covers the cookie name, so a value cannot be moved to another cookie.
 */
@Provides
public class CryptoCookies {

	/**
	 * Length of the IV prefix; get reads exactly this many leading bytes as the IV, so set and get
	 * must agree on it.
	 */
	private static final int IV_SIZE = 16;

	private final CryptoKeys keys;
	private final HttpCookies cookies;
	/**
	 * Supplies a new IV for every set, so the same values encrypt to a different cookie each time.
	 */
	private final SecureRandom random = new SecureRandom();

	@Inject
	public CryptoCookies(CryptoKeys keys, HttpCookies cookies) {
		this.keys = keys;
		this.cookies = cookies;
	}

	/**
	 * Removes the named cookie from the client.
	 */
	public void clear(HttpServletRequest request, HttpServletResponse response, String name) {
		cookies.clear(request, response, name);
	}

	/**
	 * The values of the named cookie, or null when the request does not carry it, or its value
	 * was not made with these keys or was altered.
	 */
	public MultiAssociativeArray<String, String> get(HttpServletRequest request, String name) {
		String value = cookies.value(request, name);
		// Without both keys nothing can be verified, so the cookie is treated as absent rather
		// than raising an error.
		if (value == null || value.isEmpty() || keys.encryptionKey() == null || keys.macKey() == null) {
			return null;
		}
		try {
			// Text that is not valid Base64 throws IllegalArgumentException, which the catch below
			// turns into null.
			byte[] bytes = Base64.getUrlDecoder().decode(value);
			Mac mac = mac();
			int macSize = mac.getMacLength();
			// A value shorter than an IV plus a MAC cannot be valid; if the MAC were 32 bytes,
			// anything under 48 bytes would stop here before slicing.
			if (bytes.length < IV_SIZE + macSize) {
				return null;
			}
			// Splits the decoded bytes into the signed part (IV followed by ciphertext) and the
			// trailing MAC.
			byte[] signed = Arrays.copyOfRange(bytes, 0, bytes.length - macSize);
			byte[] signature = Arrays.copyOfRange(bytes, bytes.length - macSize, bytes.length);
			// MessageDigest.isEqual does not stop at the first differing byte. The name is mixed
			// into the expected MAC, so a value copied from another cookie fails here.
			if (!MessageDigest.isEqual(signature, sign(mac, name, signed))) {
				return null;
			}
			Cipher cipher = cipher();
			// The IV is the first IV_SIZE bytes of the signed part, and the ciphertext is the
			// rest.
			cipher.init(Cipher.DECRYPT_MODE, keys.encryptionKey(), new IvParameterSpec(signed, 0, IV_SIZE));
			byte[] plain = cipher.doFinal(signed, IV_SIZE, signed.length - IV_SIZE);
			return decode(new String(plain, StandardCharsets.UTF_8));
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			return null;
		}
	}

	/**
	 * Sets the named cookie to the encrypted and signed values.
	 */
	public void set(HttpServletRequest request, HttpServletResponse response, String name,
			AssociativeArray<String, String> values) {
		// Unlike get, set fails with an exception, so a cookie that cannot be protected is never
		// written.
		if (keys.encryptionKey() == null || keys.macKey() == null) {
			throw new IllegalStateException("No crypto keys to protect the cookie: " + name);
		}
		try {
			byte[] iv = new byte[IV_SIZE];
			random.nextBytes(iv);
			Cipher cipher = cipher();
			cipher.init(Cipher.ENCRYPT_MODE, keys.encryptionKey(), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(encode(values).getBytes(StandardCharsets.UTF_8));
			// Layout of the signed part is the IV then the ciphertext, and get depends on this
			// order.
			byte[] signed = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
			byte[] signature = sign(mac(), name, signed);
			// The final value is the signed part followed by the MAC, which get finds as the last
			// getMacLength bytes.
			byte[] value = ByteBuffer.allocate(signed.length + signature.length).put(signed).put(signature).array();
			cookies.cookie(name).forRequest(request).value(Base64.getUrlEncoder().withoutPadding().encodeToString(value))
					.build().add(response);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private Cipher cipher() throws GeneralSecurityException {
		// A new Cipher on each call, since a Cipher holds state between init and doFinal.
		return Cipher.getInstance(CryptoKeys.KeyAlgorithm.ENCRYPTION.algorithm());
	}

	private Mac mac() throws GeneralSecurityException {
		// Initialised with the MAC key here, so callers only update and finish it.
		Mac mac = Mac.getInstance(CryptoKeys.KeyAlgorithm.MAC.algorithm());
		mac.init(keys.macKey());
		return mac;
	}

	/**
	 * Hashes the UTF-8 cookie name before the data, which binds the MAC to the cookie it was
	 * issued for.
	 */
	private static byte[] sign(Mac mac, String name, byte[] signed) {
		mac.update(name.getBytes(StandardCharsets.UTF_8));
		return mac.doFinal(signed);
	}

	/**
	 * Builds k1=v1&k2=v2 with each side URL-encoded, so an '&' or '=' inside a key or value cannot
	 * break the split in decode; pairs with a null value are dropped. Example: key "a b" with
	 * value "x&y" gives a+b=x%26y.
	 */
	private static String encode(AssociativeArray<String, String> values) {
		StringBuilder text = new StringBuilder();
		for (String key : values) {
			String value = values.get(key);
			if (value == null) {
				continue;
			}
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(encode(key)).append('=').append(encode(value));
		}
		return text.toString();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reverses encode: splits on '&', skips empty pieces, and reads a piece without '=' as a key
	 * with an empty value. Example: "a+b=x%26y&flag" gives "a b" → "x&y" and "flag" → "".
	 */
	private static MultiAssociativeArray<String, String> decode(String text) {
		MultiAssociativeArray.Builder<String, String> values = MultiAssociativeArray.builder();
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.add(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return values.build();
	}
}
