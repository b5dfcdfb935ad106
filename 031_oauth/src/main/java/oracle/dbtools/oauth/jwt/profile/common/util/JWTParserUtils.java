/*
 * Splits an optional comma-separated setting into a list, returning an empty list for null so
 * callers such as the JWT profile parsers need no null check.
 */
package oracle.dbtools.oauth.jwt.profile.common.util;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JWTParserUtils {

  private static final String PROHIBITED_SCOPES_AND_ROLES_DELIMITER = ",";
  
  public static List<String> toList(String input, String delimiter) {
    if (input == null) {
      return Collections.emptyList();
    }
    // The delimiter is a regular expression and items are not trimmed, so "a, b" yields "a" and "
    // b".
    return Stream.of(input.split(delimiter)).collect(Collectors.toList());
  }

  public static List<String> toList(String input) {
    return toList(input, PROHIBITED_SCOPES_AND_ROLES_DELIMITER);
  }
  
}
