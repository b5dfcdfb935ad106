/*
 * Produces and checks salted SHA-512 password hashes and their text form. encode(credentials)
 * draws an 8-byte random salt and hashes the password's UTF-8 bytes followed by that salt; verify
 * repeats the hash using a stored salt. encode(salt, hash) and decode convert between that pair
 * and "{SSHA-512}" plus the Base64 of hash followed by salt, which is the layout
 * FileCredentialsStore writes and reads.
 */
package oracle.dbtools.common.credentials;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;

public class SSHA {
    /**
     * The public length in bytes of the hash
     */
    public static final int HASH_LENGTH = 64;
    
    /**
     * Strips the tag by its length without checking the text, then splits the decoded bytes. The
     * first HASH_LENGTH bytes go into hashResult, which must hold at least 64 bytes, and the rest
     * become the salt, so an 8-byte salt comes from 72 decoded bytes. Fewer than 64 decoded bytes
     * make the salt length negative and the allocation fails.
     */
    @SuppressWarnings("unused")
    static byte[] decode(final String encoded, final byte[] hashResult)  {
        final String ssha = encoded.substring(SSHA_TAG.length());
        final byte[] result = Base64.base64ToByteArray(ssha);
        final byte[] salt = new byte[result.length - HASH_LENGTH];
        System.arraycopy(result, 0, hashResult, 0, HASH_LENGTH);
        System.arraycopy(result, HASH_LENGTH, salt, 0, result.length - HASH_LENGTH);
        return salt;
    }
    
    static String encode(final byte[] salt, final byte[] hash) {
        // Only the hash length is fixed at 64 bytes; the salt may have any length, because decode
        // derives it from what remains.
        assert hash.length == HASH_LENGTH;
        final byte[] res = new byte[HASH_LENGTH + salt.length];
        System.arraycopy(hash, 0, res, 0, HASH_LENGTH);
        System.arraycopy(salt, 0, res, HASH_LENGTH, salt.length);
        final String encoded = Base64.byteArrayToBase64(res);
        return SSHA_TAG + encoded;
    }
    
    static byte[][] encode(final TextSecret credentials) {
        final byte[] salt = new byte[SALT_SIZE];  
        final SecureRandom rng = SecureEntropy.getInstance().secureRandom();
        rng.nextBytes(salt);
        final byte[] hash = compute(salt, bytes(credentials));
        return new byte[][]{ salt, hash };
    }
    
    @Deprecated
    static byte[][] encode(final char[] credentials) {
        final byte[] salt = new byte[SALT_SIZE];  
        final SecureRandom rng = SecureEntropy.getInstance().secureRandom();
        rng.nextBytes(salt);
        final byte[] hash = compute(salt, bytes(credentials));
        return new byte[][]{ salt, hash };
    }
    
    static boolean verify(final byte[] salt, final byte[] hash, final TextSecret credentials) {
        // compute
        final byte[] newHash = compute(salt, bytes(credentials));
        return MessageDigest.isEqual(hash, newHash);
    }

    private static byte[] bytes(TextSecret credentials) {
        //Copy the secret into a char[] that is wiped once it has been encoded
        final char[] secretAsArray = SecretsUtil.toChar(credentials);
        try {
            final CharBuffer charBuf = CharBuffer.wrap(secretAsArray);
            final ByteBuffer encoded = UTF8.encode(charBuf);
            // The encoder's backing array can be longer than its output, so only the bytes from
            // position to limit are copied.
            return java.util.Arrays.copyOfRange(encoded.array(), encoded.position(), encoded.limit());
        } finally {
            // Runs even when encoding throws, so the temporary char copy is always wiped.
            SecretsUtil.erase(secretAsArray);
        }
    }
    
    private static byte[] bytes(char[] credentials) {
        final CharBuffer charBuf = CharBuffer.wrap(credentials);
        final ByteBuffer encoded = UTF8.encode(charBuf);
        return java.util.Arrays.copyOfRange(encoded.array(), encoded.position(), encoded.limit());
    }
    
    /**
     * Hashes the password bytes followed by the salt; verify relies on this same order to
     * reproduce a stored hash.
     */
    private static byte[] compute(final byte[] salt, final byte[] password) {
        final byte[] buff = new byte[password.length + salt.length];
        System.arraycopy(password, 0, buff, 0, password.length);
        System.arraycopy(salt, 0, buff, password.length, salt.length);
        byte[] hash = null;
        // the digest instance is shared and not thread safe
        synchronized (SSHA.class) {
        	md.reset();
        	hash = md.digest(buff);
        }
        return hash;
    }

    /**
     * Returns null when the platform provides no SHA-512, and md is then left null.
     */
    private static MessageDigest messageDigest() {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {   
        }
        return md;
    }
    
    public final static Charset UTF8 = Charset.forName("UTF-8");
    private final static MessageDigest md = SSHA.messageDigest();
    private final static int SALT_SIZE = 8;
    private static final String SSHA_TAG = "{SSHA-512}";
}
