package oracle.dbtools.common.secrets;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.util.Text;

/**
 * A secure credential provider. Example:
 *
 * <pre>
 *
 *      char[] plainText = {'a'};
 *      try(SecureCredential credential = new SecureCredential(plainText)) {
 *          char[] p = credential.toCharArray();
 *          System.out.println(p);
 *      }
 *
 * </pre>
 */
public class SecureCredential implements AutoCloseable {

	@Deprecated
	public SecureCredential(String plainText) {this(plainText.toCharArray());}

	/**
	 * Creates a credential
	 * @param plainText The text of the credential
	 */
	public SecureCredential(char[] plainText) {
		this(plainText, true);
	}

	/**
	 * Creates a credential
	 * @param plainText The plaintext value
	 * @param eraseClear Whether to erase the plaintext value
	 */
	public SecureCredential(char[] plainText, boolean eraseClear) {
		try {
			final KeyGenerator keygen = KeyGenerator.getInstance(SYMMETRIC_ALGO_FAMILY);
			keygen.init(KEY_SIZE);
			byte[] key = keygen.generateKey().getEncoded();
			secretKeySpec = new SecretKeySpec(key,SYMMETRIC_ALGO_FAMILY);
			final Cipher c = Cipher.getInstance(SYMMETRIC_ALGO);
			// No IV is supplied here. The cipher generates a fresh random IV on each init, and
			// that IV is read back after encryption.
			c.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			// With a 128-bit GCM tag, the ciphertext is the encoded plaintext plus 16 bytes. For
			// example, {'a'} gives 1 + 16 = 17 bytes.
			cipherText = c.doFinal(bytes(plainText));
			iv = c.getIV();
			// When eraseClear is true, the caller's array is zeroed, so the caller must not reuse
			// it afterwards.
			if (eraseClear) {
				erase(plainText);
			}
		} catch (IllegalStateException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Copy constructor. The key is shared with the existing instance.
	 * @param existing The existing instance
	 */
	public SecureCredential(SecureCredential existing) {
		// A closed instance holds zeroed ciphertext, and copying it would produce a credential
		// that can never decrypt.
		if (existing.closed.get()) throw new IllegalArgumentException("Cannot copy a closed SecureCredential");
		this.iv = Arrays.copyOf(existing.iv, existing.iv.length);
		this.cipherText = Arrays.copyOf(existing.cipherText, existing.cipherText.length);
		// The key object is shared but the ciphertext is copied. Closing either instance erases
		// only its own ciphertext.
		this.secretKeySpec = existing.secretKeySpec;
	}

	/**
	 * Erases the existing material
	 */
	@Override
	public void close() {
		// compareAndSet makes erasure happen once, even when close is called repeatedly or
		// concurrently. Only the ciphertext is zeroed; the key and IV are kept.
		if (closed.compareAndSet(false, true)) erase(cipherText);
	}

	/**
	 * Returns a new instance with a new credential value.
	 * @return The new instance
	 */
	public static SecureCredential secureRandom() {
		String dontDoThis =  SecureEntropy.getInstance().randomIdentifier();
		// the intermediate String cannot be erased and may remain in memory.
		return new SecureCredential(dontDoThis.toCharArray());
	}

	/**
	 * Utility to erase a char array
	 * @param chars The chars to erase
	 * @return The array
	 */
	public char[] erase(char... chars) {
		Arrays.fill(chars, '\0');
		return chars;
	}


	/**
	 * Returns the clear text value. Note: The caller is responsible for erasing this content
	 * @return The clear text value
	 */
	public char[] toCharArray() {
		try {
			Cipher c;
			c = Cipher.getInstance(SYMMETRIC_ALGO);
			// The IV and tag length must match the encryption. After close, the zeroed ciphertext
			// fails GCM tag verification and surfaces as IllegalStateException.
			c.init(Cipher.DECRYPT_MODE,secretKeySpec, new GCMParameterSpec(GCM_AUTHTAG_LENGTH_BITS, iv));
			char[] plaintext = chars(c.doFinal(cipherText));
			return plaintext;
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalStateException | IllegalBlockSizeException | BadPaddingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Convert the chars into bytes
	 * @param chars
	 * @return
	 */
	private byte[] bytes(char... chars) {
		CharBuffer charBuffer = CharBuffer.wrap(Arrays.copyOf(chars, chars.length));
		ByteBuffer byteBuffer =  Text.defaultCharset().encode(charBuffer);
		// The encoder's backing array can be larger than its content, so only position..limit is
		// copied before the buffers are wiped.
		byte[] bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
		// Wiping charBuffer.array() zeroes the working copy; the caller's array is erased only
		// when eraseClear is true.
		Arrays.fill(charBuffer.array(), '\0');
		Arrays.fill(byteBuffer.array(),(byte) 0);
		return bytes;
	}

	/**
	 * Convert the bytes into in chars
	 * @param bytes The bytes
	 * @return The chars
	 */
	private char[] chars(byte... bytes) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		CharBuffer charBuffer = Text.defaultCharset().decode(byteBuffer);
		// This zeroes the decrypted bytes, which share the array wrapped above.
		Arrays.fill(byteBuffer.array(),(byte) 0);
		char[] chars = Arrays.copyOfRange(charBuffer.array(), charBuffer.position(), charBuffer.limit());
		Arrays.fill(charBuffer.array(), '\0');
		Arrays.fill(byteBuffer.array(),(byte) 0);
		return chars;
	}


	/**
	 * Erase the bytes
	 * @param cipherText
	 */
	private void erase(byte[] cipherText) {
		Arrays.fill(cipherText, (byte) 0);
	}

	private volatile AtomicBoolean closed = new AtomicBoolean();

	private final byte[] cipherText;
	private byte[] iv;
	private SecretKeySpec secretKeySpec;

	private static final int KEY_SIZE = 128;
	int GCM_AUTHTAG_LENGTH_BITS = 128;
	private static final String SYMMETRIC_ALGO = "AES/GCM/NoPadding";
	private static final String SYMMETRIC_ALGO_FAMILY = "AES";
}
