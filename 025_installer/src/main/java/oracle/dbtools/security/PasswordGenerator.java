/*
 * A generator is built once through Builder, which checks that the minimums fit in the length and
 * that special characters are given when some are required. generate draws each required class
 * from its own alphabet and fills the rest from all alphabets together. It then shuffles the
 * characters with the same SecureRandom and retries until no excluded word appears in the result.
 */
package oracle.dbtools.security;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Generates random passwords of a given length holding at least the given number of upper case,
 * lower case, digit and special characters, from a secure random source.
 */
public class PasswordGenerator {

    private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String DIGITS = "0123456789";

    /**
     * One SecureRandom serves both the character draws and the shuffle.
     */
    private final SecureRandom random = new SecureRandom();
    private final int length;
    private final int minUpperCase;
    private final int minLowerCase;
    private final int minDigits;
    private final int minSpecials;
    private final String specials;

    private PasswordGenerator(Builder b) {
        this.length = b.length;
        this.minUpperCase = b.minUpperCase;
        this.minLowerCase = b.minLowerCase;
        this.minDigits = b.minDigits;
        this.minSpecials = b.minSpecials;
        this.specials = b.specials;
        // For example, length 8 with 3 upper case, 3 lower case, 2 digits and 1 special needs 9
        // characters and is refused.
        if (minUpperCase + minLowerCase + minDigits + minSpecials > length) {
            throw new IllegalArgumentException("The password length " + length + " is shorter than the characters required");
        }
        if (minSpecials > 0 && (specials == null || specials.isEmpty())) {
            throw new IllegalArgumentException("No special characters are given");
        }
    }

    /**
     * @param excluded words (such as the user name) that must not appear in the password, ignoring
     *                 case
     * @return a new password; the caller should erase it after use
     */
    public char[] generate(Collection<String> excluded) {
        while (true) {
            final char[] password = generate();
            if (!containsAny(password, excluded)) {
                return password;
            }
            // The rejected candidate is zeroed before the next attempt, so its characters do not
            // stay in the array.
            java.util.Arrays.fill(password, '\0');
        }
    }

    private char[] generate() {
        // The fill alphabet includes the specials, so characters beyond the minimums may also be
        // special. With minSpecials 0, the call below draws nothing from specials.
        final String all = UPPER + LOWER + DIGITS + (specials == null ? "" : specials);
        final List<Character> chars = new ArrayList<>(length);
        add(chars, UPPER, minUpperCase);
        add(chars, LOWER, minLowerCase);
        add(chars, DIGITS, minDigits);
        add(chars, specials, minSpecials);
        // Tops the password up to the length: length 20 with minimums totalling 6 draws 14 more
        // characters from all.
        add(chars, all, length - chars.size());
        // Shuffling removes the fixed upper, lower, digit, special order left by the steps above.
        Collections.shuffle(chars, random);
        final char[] password = new char[chars.size()];
        for (int i = 0; i < password.length; i++) {
            password[i] = chars.get(i);
        }
        return password;
    }

    private void add(List<Character> chars, String from, int count) {
        for (int i = 0; i < count; i++) {
            // nextInt(n) returns 0 to n-1, so each character of from is equally likely; from must
            // be non-empty whenever count is above 0.
            chars.add(from.charAt(random.nextInt(from.length())));
        }
    }

    private static boolean containsAny(char[] password, Collection<String> excluded) {
        if (excluded == null) {
            return false;
        }
        // Both sides are upper-cased with Locale.ROOT, so the match ignores case the same way in
        // every default locale; null and empty words are skipped.
        final String text = new String(password).toUpperCase(Locale.ROOT);
        for (String word : excluded) {
            if (word != null && !word.isEmpty() && text.contains(word.toUpperCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        /**
         * With the defaults (length 20, every minimum 0, no specials) a password holds only
         * letters and digits.
         */
        private int length = 20;
        private int minUpperCase;
        private int minLowerCase;
        private int minDigits;
        private int minSpecials;
        private String specials = "";

        public Builder length(int length) {
            this.length = length;
            return this;
        }

        public Builder minUpperCase(int count) {
            this.minUpperCase = count;
            return this;
        }

        public Builder minLowerCase(int count) {
            this.minLowerCase = count;
            return this;
        }

        public Builder minDigits(int count) {
            this.minDigits = count;
            return this;
        }

        public Builder minSpecials(int count) {
            this.minSpecials = count;
            return this;
        }

        /**
         * @param specials the special characters a password may hold
         */
        public Builder specials(String specials) {
            this.specials = specials;
            return this;
        }

        public PasswordGenerator build() {
            return new PasswordGenerator(this);
        }
    }
}
