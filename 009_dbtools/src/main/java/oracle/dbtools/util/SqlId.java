/*
 * Computes the SQL_ID of a statement text with MD5, takes the last eight digest bytes as one
 * 64-bit number and spells that number in the 32-character alphabet of DIGITS.
 */
package oracle.dbtools.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SQL_ID the database gives a statement text: the last 8 bytes of the MD5 digest of the text
 * followed by a NUL byte, read as two little-endian 32-bit numbers (high, then low), written in
 * base 32 with the digits 0-9 and the letters a-z without e, i, l and o, 13 characters long.
 */
public final class SqlId {

    private static final String DIGITS = "0123456789abcdfghjkmnpqrstuvwxyz"; //$NON-NLS-1$

    private SqlId() {
    }

    /**
     * @param stmt the statement text, exactly as sent to the database
     * @return its SQL_ID, such as "0rcmq8ng2yt5k"
     */
    public static String stmt2sqlid(String stmt) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
        md5.update(stmt.getBytes(StandardCharsets.UTF_8));
        // The NUL byte is hashed after the text, so hashing the text alone would give a different
        // ID.
        md5.update((byte) 0);
        byte[] digest = md5.digest();
        long high = littleEndian(digest, 8);
        long low = littleEndian(digest, 12);
        long value = (high << 32) | low;
        char[] id = new char[13];
        // Fills from the right, five bits per character; 13 characters cover 65 bits, so the first
        // character sees only the top four bits and is always among the first sixteen of DIGITS,
        // while >>> keeps the sign bit from refilling.
        for (int i = id.length - 1; i >= 0; i--) {
            id[i] = DIGITS.charAt((int) (value & 31));
            value >>>= 5;
        }
        return new String(id);
    }

    private static long littleEndian(byte[] bytes, int offset) {
        // Each byte is masked with 0xffL so negative bytes don't sign-extend; digest bytes 8 to 11
        // become high and 12 to 15 become low.
        return (bytes[offset] & 0xffL) | (bytes[offset + 1] & 0xffL) << 8 | (bytes[offset + 2] & 0xffL) << 16 | (bytes[offset + 3] & 0xffL) << 24;
    }
}
