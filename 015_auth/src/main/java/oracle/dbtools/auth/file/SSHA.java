/*
 * Stores and checks passwords as salted SHA-512 digests. encode(char[]) draws a random 8-byte salt
 * and hashes the password bytes followed by the salt. encode(byte[], byte[]) packs the hash and
 * then the salt into tagged base64 text, and decode splits that text back apart. verify recomputes
 * the digest with the stored salt and compares it with the stored hash.
 */
package oracle.dbtools.auth.file;

import java.nio.CharBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.Text;

/**
 * Salted SHA-512 credential storage format.
 * <P>
 * An encoded value is the tag <code>{SSHA-512}</code> followed by the base64 encoding of
 * the 64 byte hash and then the salt, where the hash is <code>SHA-512( password | salt )</code>.
 */
class SSHA {
	/** Length of a SHA-512 hash in bytes **/
	static final int HASH_LENGTH = 64;
	
	/**
	 * Decodes the compressed authentication information. 
	 * 
	 * @param encoded authentication blob.
	 * @param hashResult buffer into which hash is copied
	 * @return the decoded salt
	 */
	static byte[] decode(final String encoded, final byte[] hashResult) {
		// The tag is removed by its length only; its text is not checked.
		final String ssha = encoded.substring(SSHA_TAG.length());
		final byte[] result = Base64.base64ToByteArray(ssha);
		// Everything after the first 64 bytes is salt, so an 8-byte salt decodes from 72 bytes;
		// hashResult must hold at least 64 bytes.
		final byte[] salt = new byte[result.length - HASH_LENGTH];
		
		System.arraycopy(result, 0, hashResult, 0, HASH_LENGTH);
		System.arraycopy(result, HASH_LENGTH, salt, 0, result.length - HASH_LENGTH);
		return salt;
	}
	
	static String encode(final byte[] salt, final byte[] hash) {
		assert hash.length == HASH_LENGTH;
		
		final byte[] res = new byte[HASH_LENGTH+salt.length];		
		System.arraycopy(hash, 0, res, 0, HASH_LENGTH);
		System.arraycopy(salt, 0, res, HASH_LENGTH, salt.length);
		
		final String encoded = Base64.byteArrayToBase64(res);
		return SSHA_TAG + encoded;
	}
	
	/**
	 * Generates a random salt and computes the salted hash of the credentials.
	 * 
	 * @param credentials encoded with the default charset before hashing
	 * @return the salt and the message digest
	 */
	static byte[][] encode(final char[] credentials) {
		final SecureRandom rng = SecureEntropy.getInstance().secureRandom();		
		final byte[] salt = new byte[SALT_SIZE];
		rng.nextBytes(salt);		
		final byte[] hash = compute(salt, bytes(credentials));		
		return new byte[][] {salt, hash};
	}
	
	/**
	 * Given the salt and the hash, verify the credentials.
	 * 
	 * @param salt
	 * @param hash
	 * @param credentials
	 * @return true if credentials are valid
	 */
	static boolean verify(final byte[] salt, final byte[] hash, final char[] credentials) {
		final byte[] newHash = compute(salt, bytes(credentials));
		// MessageDigest.isEqual does not stop at the first differing byte, and it returns false
		// when the lengths differ.
		return MessageDigest.isEqual(hash, newHash);
	}

	
	private static byte[] bytes(final char[] credentials) {
		final CharBuffer charBuf = CharBuffer.wrap(credentials);	
		final java.nio.ByteBuffer encoded = Text.defaultCharset().encode(charBuf);
		// The encoder's backing array can be longer than its content, so only the range from
		// position to limit is copied. encode and verify must use the same charset, or the hashes
		// will not match.
		return java.util.Arrays.copyOfRange(encoded.array(), encoded.position(), encoded.limit());
	}	
	
	private static byte[] compute(final byte[] salt, final byte[] password) {
		final byte[] buff = new byte[password.length + salt.length];
		System.arraycopy(password, 0, buff, 0, password.length);
		System.arraycopy(salt, 0, buff, password.length, salt.length);
		
		byte[] hash = null;
		// One MessageDigest is shared by all callers and is not thread-safe, so it is locked on
		// the class and reset before each digest.
		synchronized (SSHA.class) {
			md.reset();
			hash = md.digest(buff);
		}
		return hash;
	}

	private static MessageDigest messageDigest() {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-512");
		} catch (NoSuchAlgorithmException e) {

		}
		return md;
	}
	
	private static final MessageDigest md = messageDigest();
	private static final int SALT_SIZE = 8;
	private static final String SSHA_TAG = "{SSHA-512}";
}
