/*
 * Masks passwords in SQL text before it is shown. reductPwd runs two regular expressions in turn:
 * first over IDENTIFIED BY clauses, then over CONNECT user/password lines. Each expression keeps
 * the matched prefix in group 1 and replaces the password in group 2 with the fixed mask.
 */
package oracle.dbtools.app;

import java.util.regex.Pattern;

/**
 * Recognizes what SQL text holds that must not be shown.
 */
public final class SqlRecognizer {

    private static final String MASK = "********"; //$NON-NLS-1$

    /** IDENTIFIED BY [VALUES] followed by a password, quoted or not */
    private static final Pattern IDENTIFIED_BY = Pattern.compile(
        "(?i)(\\bIDENTIFIED\\s+BY\\s+(?:VALUES\\s+)?)(\"(?:[^\"]|\"\")*\"?|'(?:[^']|'')*'?|[^\\s;,)]+)"); //$NON-NLS-1$

    /** CONNECT user/password, as SQL*Plus takes it */
    private static final Pattern CONNECT = Pattern.compile("(?i)^(\\s*CONN(?:ECT)?\\s+[^\\s/]*/)([^\\s@]+)", Pattern.MULTILINE); //$NON-NLS-1$

    private SqlRecognizer() {
    }

    /**
     * The text with its passwords masked: that of IDENTIFIED BY (CREATE or ALTER USER, a database
     * link) and that of CONNECT user/password. Null stays null.
     */
    public static String reductPwd(String sql) {
        if (sql == null) {
            return null;
        }
        String masked = IDENTIFIED_BY.matcher(sql).replaceAll("$1" + MASK); //$NON-NLS-1$
        // This runs on the result of the IDENTIFIED BY pass. MULTILINE lets ^ match at every line
        // start, so each CONNECT line of a script is masked, not only the first.
        return CONNECT.matcher(masked).replaceAll("$1" + MASK); //$NON-NLS-1$
    }
}
