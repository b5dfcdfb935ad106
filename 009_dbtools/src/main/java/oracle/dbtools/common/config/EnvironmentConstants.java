/*
 * Defines the three line-terminator strings and maps each platform alias to one: Mac to CR,
 * Windows to CRLF, Unix to LF.
 */
package oracle.dbtools.common.config;

final public class EnvironmentConstants  {
    
    // Line terminators
    public static final String ENV_CR = "\r";
    public static final String ENV_CRLF = "\r\n";
    public static final String ENV_LF = "\n";
    
    public static final String ENV_LT_MAC = ENV_CR;
    public static final String ENV_LT_WIN = ENV_CRLF;
    public static final String ENV_LT_UNIX= ENV_LF;
}
