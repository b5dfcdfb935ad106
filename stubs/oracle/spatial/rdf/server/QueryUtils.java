// Stands in for the RDF support library's oracle.spatial.rdf.server.QueryUtils: the N-Triples style
// \\uXXXX / \\UXXXXXXXX escaping of RDF terms, and the checked names of the objects of an RDF network.
package oracle.spatial.rdf.server;

import java.sql.SQLException;
import java.util.Locale;
import java.util.regex.Pattern;

public final class QueryUtils {
    /** An unquoted Oracle identifier. */
    private static final Pattern SIMPLE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*");
    /** The schema of the default (shared) RDF network. */
    private static final String DEFAULT_NETWORK_OWNER = "MDSYS";

    private QueryUtils() {
    }

    /** Escapes every character outside ASCII: \\uXXXX in the basic plane, \\UXXXXXXXX beyond it. */
    public static String escapeUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        text.codePoints().forEach(cp -> {
            if (cp < 0x80) {
                out.append((char) cp);
            } else if (cp <= 0xFFFF) {
                out.append(String.format("\\u%04X", cp));
            } else {
                out.append(String.format("\\U%08X", cp));
            }
        });
        return out.toString();
    }

    /** Turns \\uXXXX and \\UXXXXXXXX escapes back into characters; anything else is kept. */
    public static String unescapeUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char kind = text.charAt(i + 1);
                int digits = kind == 'u' ? 4 : kind == 'U' ? 8 : 0;
                if (digits > 0 && i + 2 + digits <= text.length()) {
                    String hex = text.substring(i + 2, i + 2 + digits);
                    if (hex.chars().allMatch(h -> Character.digit(h, 16) >= 0)) {
                        int cp = (int) Long.parseLong(hex, 16);
                        if (Character.isValidCodePoint(cp)) {
                            out.appendCodePoint(cp);
                            i += 2 + digits;
                            continue;
                        }
                    }
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    /**
     * @param owner       owner of the network, null for the default network
     * @param networkName name of a schema-private network, null for the default network
     * @return the prefix of the network's object names, e.g. {@code MDSYS.} or {@code SCOTT.NET1#}
     * @throws SQLException a name is not a simple SQL name
     */
    public static String validateAndGetPfxForRdfObjName(String owner, String networkName) throws SQLException {
        String schema = owner == null ? DEFAULT_NETWORK_OWNER : simpleSQLName(owner, 128);
        if (networkName == null) {
            return schema + ".";
        }
        return schema + "." + simpleSQLName(networkName, 128) + "#";
    }

    /**
     * @param name      an object name
     * @param maxLength the longest part of the name kept
     * @return the name in upper case, cut to maxLength characters
     * @throws SQLException the name is not a simple SQL name
     */
    public static String simpleSQLName(String name, int maxLength) throws SQLException {
        if (name == null || !SIMPLE_NAME.matcher(name).matches()) {
            throw new SQLException("Invalid SQL name: " + name);
        }
        String upper = name.toUpperCase(Locale.ROOT);
        return upper.length() > maxLength ? upper.substring(0, maxLength) : upper;
    }
}
