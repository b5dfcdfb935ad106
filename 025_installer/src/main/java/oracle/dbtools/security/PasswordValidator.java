/*
 * A validator is built once through Builder and then checks passwords against fixed limits.
 * validate checks the length first, then counts the characters of each class in one pass, and
 * throws at the first rule broken. The getters return the same limits validate uses.
 */
package oracle.dbtools.security;

/**
 * Rules a password must meet: its length and the least number of lower case, upper case, digit and
 * special (neither letter nor digit) characters.
 */
public class PasswordValidator {

    private final int minLength;
    private final int maxLength;
    private final int minLowerCase;
    private final int minUpperCase;
    private final int minDigits;
    private final int minSpecials;

    /**
     * Every limit defaults to 0, and a rule with limit 0 is always met.
     */
    private PasswordValidator(Builder b) {
        this.minLength = b.minLength;
        this.maxLength = b.maxLength;
        this.minLowerCase = b.minLowerCase;
        this.minUpperCase = b.minUpperCase;
        this.minDigits = b.minDigits;
        this.minSpecials = b.minSpecials;
    }

    /**
     * @param password the password
     * @throws PasswordValidatorException naming the first rule not met
     */
    public void validate(char[] password) throws PasswordValidatorException {
        // An empty password passes this check only when minLength is 0.
        if (password.length < minLength) {
            throw new PasswordValidatorException("The password must have at least " + minLength + " characters.");
        }
        // A maxLength of 0 or less means no upper limit.
        if (maxLength > 0 && password.length > maxLength) {
            throw new PasswordValidatorException("The password must have at most " + maxLength + " characters.");
        }
        int lower = 0, upper = 0, digits = 0, specials = 0;
        // Each char falls into exactly one class, tested in this order. Anything that is not a
        // lower case letter, an upper case letter or a digit counts as special, including spaces
        // and letters without case.
        for (char c : password) {
            // The Character tests follow Unicode, so é counts as lower case and non-Latin digits
            // count as digits.
            if (Character.isLowerCase(c)) {
                lower++;
            } else if (Character.isUpperCase(c)) {
                upper++;
            } else if (Character.isDigit(c)) {
                digits++;
            } else {
                specials++;
            }
        }
        // Classes are checked as lower, upper, digits, specials: Abc1 with minUpperCase 2 and
        // minDigits 2 fails on upper case before digits.
        if (lower < minLowerCase) {
            throw new PasswordValidatorException("The password must have at least " + minLowerCase + " lower case characters.");
        }
        if (upper < minUpperCase) {
            throw new PasswordValidatorException("The password must have at least " + minUpperCase + " upper case characters.");
        }
        if (digits < minDigits) {
            throw new PasswordValidatorException("The password must have at least " + minDigits + " digits.");
        }
        if (specials < minSpecials) {
            throw new PasswordValidatorException("The password must have at least " + minSpecials + " special characters.");
        }
    }

    public int getMinimumLength() {
        return minLength;
    }

    public int getMaximumLength() {
        return maxLength;
    }

    public int getMinimumLowerCaseCount() {
        return minLowerCase;
    }

    public int getMinimumUpperCaseCount() {
        return minUpperCase;
    }

    public int getMinimumDigitCount() {
        return minDigits;
    }

    public int getMinimumSpecialCount() {
        return minSpecials;
    }

    /**
     * Limits that are never set stay 0.
     */
    public static class Builder {
        private int minLength;
        private int maxLength;
        private int minLowerCase;
        private int minUpperCase;
        private int minDigits;
        private int minSpecials;

        public Builder minLength(int minLength) {
            this.minLength = minLength;
            return this;
        }

        /**
         * @param maxLength the longest password allowed, 0 for no limit
         */
        public Builder maxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder minLowerCase(int count) {
            this.minLowerCase = count;
            return this;
        }

        public Builder minUpperCase(int count) {
            this.minUpperCase = count;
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

        public PasswordValidator build() {
            return new PasswordValidator(this);
        }
    }
}
