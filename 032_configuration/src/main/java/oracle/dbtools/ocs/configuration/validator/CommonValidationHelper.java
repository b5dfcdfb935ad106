/*
 * Static checks that append a formatted message to the caller's error list and return nothing.
 * Each check skips a null value, so a field that is left unset passes.
 */
package oracle.dbtools.ocs.configuration.validator;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonValidationHelper {
    public static void checkGreaterThanZero(List<String> errors, String fieldName, Integer value) {
        // Zero passes and only negative values are reported: -1 for httpPort adds "httpPort must
        // be equal and greater than 0."
        if (value != null && value < 0) {
            errors.add(String.format("%s must be equal and greater than 0.", fieldName));
        }
    }

    public static void checkFilePath(List<String> errors, String fieldName, String value) {
        if (value == null) return;

        try {
            // Paths.get throws InvalidPathException for syntax the default file system rejects.
            // The result is discarded, so the file is not required to exist.
            java.nio.file.Paths.get(value);
        }
        catch (java.nio.file.InvalidPathException e) {
            errors.add(String.format("Invalid file path syntax for %s. ", fieldName));
        }
    }
    public static void validateAlphaNumericUnderscore(List<String> errors, String fieldName, String value) {
        if (value == null) return;
        // The pattern is anchored at both ends, so find() has to match the whole string: "a_1"
        // passes, while "1a", "a-b" and "" fail.
        final Matcher matcher = ALPHANUMERIC_UNDERSCORE_NAME.matcher(value);
        if (!matcher.find()) {
            errors.add(String.format("Invalid value %s for %s.", value, fieldName));
        }
    }

    public static void validatePoolMapping(List<String> errors, String fieldName, String value) {
        if (value == null) return;
        // Only lowercase letters, digits and the listed punctuation are accepted, and at least one
        // character is required: "Pool1" fails because of the capital letter.
        final Matcher matcher = POOL_MAPPING.matcher(value);
        if (!matcher.find()) {
            errors.add(String.format("Invalid value %s for %s.", value, fieldName));
        }
    }

    public static void checkCorrectRefreshDuration(List<String> error, String fieldName, String value) {
        if (value == null) return;
        // An optional sign, digits and an optional unit: "30s", "-5" and "100ms" pass, while
        // "1.5h" and "10 min" fail.
        var matcher = TIME_DURATION_PATTERN.matcher(value);
        if(!matcher.find()) {
            error.add(String.format("Syntactically incorrect time duration value for %s", fieldName));
        }
    }

    private static final Pattern ALPHANUMERIC_UNDERSCORE_NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*$");
    private static final Pattern POOL_MAPPING = Pattern.compile("^[a-z0-9-._]+$");
    private static final Pattern TIME_DURATION_PATTERN = Pattern.compile("^[+-]?\\d+(d|h|m|s|ms|us|ns)?$");
}
