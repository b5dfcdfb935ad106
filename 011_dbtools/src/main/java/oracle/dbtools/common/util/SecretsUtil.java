/*
 * Helpers that work on TextSecret values by copying them out as char arrays, working on the copy
 * and wrapping any result back through the shared Secrets instance. Most methods follow one
 * pattern: toChar makes a fresh plain copy, the work runs inside a try, and the copy is handed to
 * an erase call in finally. charToBytes and bytesToChar convert through UTF-8 for the Base64
 * methods and clear both their input array and their buffers, so callers must not reuse arrays
 * passed to them. The '@' prefix helpers mark and unmark encrypted password values, and
 * splitBasicCredentials separates a user:password pair.
 */
package oracle.dbtools.common.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import oracle.dbtools.common.SecretImpl;
import oracle.dbtools.common.SensitiveCredentials;
import oracle.dbtools.common.TextImpl;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

public class SecretsUtil {	

	/**
	 * Single factory shared by every method here that builds a new secret.
	 */
	private static final Secrets SECRETS = Secrets.instance();
	/**
	 * Secret holding the single character '@', built with erase=true from a temporary array;
	 * addEncryptionPrefix prepends it.
	 */
	public final static TextSecret ENCRYPTED_PASSWORD_INDICATOR = Secrets.instance().of("@".toCharArray(), true);
	/**
	 * Counterpart holding '!'; stripEncryptionPrefix and addEncryptionPrefix here test only for
	 * '@'.
	 */
	public final static TextSecret ENCRYPTED_ME_PASSWORD_INDICATOR = Secrets.instance().of("!".toCharArray(), true);
	
	/**
	 * Returns null only when both inputs are null; if just one side is null or absent, the other
	 * is returned as the same object, not a copy. Otherwise both are copied out, joined into a new
	 * array of the combined length, the two copies are erased, and the joined array is wrapped
	 * with erase=true.
	 */
	public static TextSecret appendToTextSecret(TextSecret original, TextSecret toAppend) {
        if (original == null && toAppend == null) {
            return null;
        }
        if (isNullOrEmpty(original)) {
            return toAppend;
        }
        if (isNullOrEmpty(toAppend)) {
            return original;
        }
        char[] originalContent = SecretsUtil.toChar(original);
        char[] appendChar = SecretsUtil.toChar(toAppend);
        char[] appendedContent = Arrays.copyOf(originalContent, originalContent.length + appendChar.length);
        System.arraycopy(originalContent, 0, appendedContent, 0, originalContent.length);
        System.arraycopy(appendChar, 0, appendedContent, originalContent.length, appendChar.length);
        TextSecret.erase(originalContent);
        TextSecret.erase(appendChar);
        return SECRETS.of(appendedContent, true);
    }

    /**
     * Returns false for null, for an absent secret, or when a space is the wanted character;
     * otherwise it compares the first character of a temporary copy.
     */
    public static boolean startWith(TextSecret secret, char startWith) {
        if (secret == null || !secret.isPresent() || startWith == ' ') {
            return false;
        }
        char[] originalSecret = SecretsUtil.toChar(secret);
        try {
            return originalSecret[0]== startWith;
        }
        finally {
            TextSecret.erase(originalSecret);
        }
    }

    public static TextSecret subTextSecret(TextSecret secret, int beginIndex) {
        if (secret == null) {
            return null;
        }
        if (!secret.isPresent()) {
            return TextSecret.none();
        }
        char[] originalSecret = SecretsUtil.toChar(secret);
        if (beginIndex < 0 || beginIndex >= originalSecret.length) {
            throw new IndexOutOfBoundsException("Position is out of range.");
        }
        char[] subTextSecret = Arrays.copyOfRange(originalSecret, beginIndex, originalSecret.length);
        TextSecret.erase(originalSecret);
        return SECRETS.of(subTextSecret, true);
    }

    /**
     * Each call returns a new array (null for null, empty for absent) made inside map, so the
     * caller owns it and is expected to erase it.
     */
    public static char[] toChar(TextSecret secret) {
        if (secret == null) {
            return null;
        }
        if (!secret.isPresent()) {
            return new char[0];
        }
        return (char[]) secret.map(plainChar -> Arrays.copyOf(plainChar, plainChar.length));
    }

    /**
     * Exposes the plain value as an immutable String, which cannot be erased afterwards; null maps
     * to null and absent to the empty string.
     */
    public static String decryptSecret(TextSecret secret) {
        if (secret == null) {
            return null;
        }
        if (!secret.isPresent()) {
            return "";
        }
        return (String) secret.map(String::copyValueOf);
    }

    /**
     * A null argument always compares unequal, while two absent secrets compare equal because both
     * copies are empty arrays.
     */
    public static boolean areSecretsEqual(TextSecret firstSecret, TextSecret secondSecret) {
        if (firstSecret == null || secondSecret == null) {
            return false;
        }
        char[] firstSecretCopy = SecretsUtil.toChar(firstSecret);;
        char[] secondSecretCopy = SecretsUtil.toChar(secondSecret);
        try {
            return Arrays.equals(firstSecretCopy, secondSecretCopy);
        }
        finally {
            TextSecret.erase(firstSecretCopy);
            TextSecret.erase(secondSecretCopy);
        }
    }

    public static TextSecret toTextSecret(char[] secret, boolean erase) {
        return SECRETS.of(secret, erase);
    }

    /**
     * The byte secret is turned into a text secret through asText.
     */
    public static TextSecret toTextSecret(byte[] secret, boolean erase) {
        return SECRETS.of(secret, erase).asText();
    }

	public static void erase(char[] chars){
        TextSecret.erase(chars);	
	}
	
	/**
	 * True for an absent secret and for text made only of whitespace; the scan stops at the first
	 * non-whitespace character.
	 */
	public static boolean isEmptyOrWhitespace(TextSecret secret) {
        char[] text = toChar(secret);
        boolean isWhitespace  = true;
        for (int i=0; i< text.length; i ++) {
            if (!Character.isWhitespace(text[i])) {
                isWhitespace = false;
                break;
            }
        }
        return isWhitespace;
    }

    public static boolean isSecureSetting(String name) {
		return SensitiveCredentials.isSecureSetting(name);
    }

	public static boolean isNullOrEmpty(TextSecret secret) {
        return (secret == null || !secret.isPresent());
    }
	
	public static TextSecret stripEncryptionPrefix(TextSecret value) {
        if (!isNullOrEmpty(value) && startWith(value, '@')) {
            return subTextSecret(value, 1);
        }
        return value;
    }

    public static TextSecret addEncryptionPrefix(TextSecret secret) {
        if (!isNullOrEmpty(secret) && !startWith(secret, '@')) {
            return appendToTextSecret(ENCRYPTED_PASSWORD_INDICATOR, secret);
        }
        return secret;
    }
    
    /**
     * Scans inward from both ends: for "  pw " start stops at 2 and end at 3, giving length 2 and
     * "pw". An all-whitespace value ends with end = start - 1 and yields a zero-length secret.
     */
    public static TextSecret trimSecret(TextSecret secret) {
        char[] secretAsCharArray = toChar(secret);
        try {
            int start = 0;
            int end = secretAsCharArray.length - 1;
    
            while (start <= end && Character.isWhitespace(secretAsCharArray[start])) {
                start++;
            }
    
            while (end >= start && Character.isWhitespace(secretAsCharArray[end])) {
                end--;
            }
    
            int newLength = end - start + 1;
            char[] trimmedArray = new char[newLength];
    
            // Copying the trimmed content to a new array
            System.arraycopy(secretAsCharArray, start, trimmedArray, 0, newLength);
    
            // Convert trimmedArray to TextSecret and return
            return SecretsUtil.toTextSecret(trimmedArray, true);
        }finally {
            SecretsUtil.erase(secretAsCharArray);
        }
    }

    public static int secretLength(TextSecret secret) {
        char[] secretAsCharArray = toChar(secret);
        try {
            return secretAsCharArray.length;
        }finally {
            SecretsUtil.erase(secretAsCharArray);
        }
    }

    /**
     * Null or absent input yields an empty array. charToBytes clears the copy from toChar, and the
     * plain bytes and the intermediate Base64 bytes are zero-filled once the chars are built.
     */
    public static char[] secretToBase64(TextSecret secret) {
        if (secret == null || !secret.isPresent()) {
            return new char[0];
        }
        byte[] plainBytes = charToBytes(toChar(secret));
        try {
            byte[] base64Bytes = Base64.getEncoder().encode(plainBytes);            
            char[] base64Chars = bytesToChar(base64Bytes);
            Arrays.fill(base64Bytes,  (byte) 0);
            return base64Chars;
        } finally {
            Arrays.fill(plainBytes,  (byte) 0);
        }
    }

    /**
     * With erase=false the input is copied first, because charToBytes clears whatever array it
     * receives; with erase=true the caller's array is cleared there and again in finally.
     * Malformed Base64 makes the decoder throw IllegalArgumentException.
     */
    public static TextSecret base64ToSecret(char[] base64, boolean erase) {
        if (base64 == null) {
            return null;
        }
        byte[] base64Bytes = charToBytes(erase ? base64 : Arrays.copyOf(base64, base64.length));
        byte[] plainBytes = Base64.getDecoder().decode(base64Bytes);        
        try {
            return toTextSecret(plainBytes, true);
        } finally {
            if (erase) {
                erase(base64);
            }
        }
    }
	
    /**
     * Only position..limit is copied, because the encoder's backing array can be larger than the
     * encoded content; the input array is cleared afterwards, so it must not be reused.
     */
    public static byte[] charToBytes(char[] value) {
        if (value == null || value.length == 0) {
            throw new IllegalArgumentException("Character array cannot be null or empty.");
        }
        CharBuffer charBuffer = CharBuffer.wrap(value);
        ByteBuffer utf8 = StandardCharsets.UTF_8.encode(charBuffer);
        try {
            return Arrays.copyOfRange(utf8.array(), utf8.position(), utf8.limit());
        } finally {
            // Erasing characters in the char array after encoding to UTF-8 byte array
            Arrays.fill(value, '\0');
            // Erasing characters in the char buffer and UTF-8 byte array after encoding
            Arrays.fill(charBuffer.array(), '\0');
            Arrays.fill(utf8.array(), (byte) 0);
        }
    }

    /**
     * As in charToBytes, only position..limit of the decoded buffer is returned, and the input
     * bytes are cleared afterwards.
     */
    public static char[] bytesToChar(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("Byte array cannot be null or empty.");
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        CharBuffer charBuffer = StandardCharsets.UTF_8.decode(byteBuffer);
        try {
            return Arrays.copyOfRange(charBuffer.array(), charBuffer.position(), charBuffer.limit());
        } finally {
            // Erasing bytes in the bytes array after decoding to UTF-8 character array
            Arrays.fill(bytes, (byte) 0);
            // Erasing characters in the char buffer after decoding
            Arrays.fill(charBuffer.array(), '\0');
        }
    }	

    /**
     * Unlike most helpers here, a null or absent secret throws instead of returning false.
     */
    public static boolean contains(TextSecret secret, char character) {
        if (secret == null || !secret.isPresent()) {
            throw new IllegalArgumentException("Secret cannot be null or empty.");
        }

        char[] secretAsCharArray = toChar(secret);

        try {
            for (char c : secretAsCharArray) {
                if (c == character) {
                    return true;
                }
            }
            return false;
        } finally {
            erase(secretAsCharArray);
        }
    }

    /**
     * Splits at the first delimiter, so the second part may hold the delimiter or be empty:
     * "user:pw" gives "user" and "pw", "user:" gives "user" and "", and "a:b:c" gives "a" and
     * "b:c". Input without the delimiter throws. The first part becomes plain text and only the
     * second stays secret.
     */
    public static TextOrTextSecret[] splitBasicCredentials(TextSecret secret, char delimiter) {
        if (secret == null || !secret.isPresent()) {
            throw new IllegalArgumentException("Secret cannot be null or empty.");
        }

        char[] secretAsCharArray = toChar(secret);
        List<char[]> parts = new ArrayList<>();
        int start = 0;

        // Runs one past the end so the tail is always emitted as the last part, and the
        // parts.isEmpty() test lets only the first delimiter split. For "a:b:c" the part "a" is
        // added at i = 1, then "b:c" at i = 5.
        for (int i = 0; i <= secretAsCharArray.length; i++) {
            if (i == secretAsCharArray.length || (secretAsCharArray[i] == delimiter && parts.isEmpty())) {
                parts.add(Arrays.copyOfRange(secretAsCharArray, start, i));
                start = i + 1;
            }
        }

        // Without any delimiter the loop yields a single part.
        if (parts.size() != 2) {
            throw new IllegalArgumentException("Input must contain the delimiter between the two parts.");
        }

        return new TextOrTextSecret[]{
                new TextImpl(new String(parts.get(0))),
                new SecretImpl(toTextSecret(parts.get(1), false))
        };
    }
  }
