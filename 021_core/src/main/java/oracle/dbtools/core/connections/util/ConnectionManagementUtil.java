/*
 * Turns a connection identifier's text into a folder name by percent-escaping characters a file
 * system may reject, so connection folders can be named after their connections; the mapping is a
 * stateless singleton reached through instance().
 */
package oracle.dbtools.core.connections.util;

import java.nio.charset.StandardCharsets;

import oracle.dbtools.core.connections.api.Connections;

/**
 * Maps connection identifiers to the names of their storage folders.
 */
public final class ConnectionManagementUtil {

    private static final ConnectionManagementUtil INSTANCE = new ConnectionManagementUtil();
    /** Characters not allowed in a file name on some file system */
    private static final String UNSAFE = "/\\:*?\"<>|";

    private ConnectionManagementUtil() {
    }

    public static ConnectionManagementUtil instance() {
        return INSTANCE;
    }

    /**
     * The identifier text, with characters that cannot be in a file name, control characters, and a
     * leading dot written as {@code %XX} (hex of their UTF-8 bytes). A name already mapped maps to
     * itself, so the name of a storage folder is also its own identifier's folder name.
     */
    public String mapDirectoryName(Connections.Identifier identifier) {
        String text = identifier.toString();
        StringBuilder name = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // All escaped characters are ASCII, so each becomes one %XX: "a/b" gives "a%2Fb", a
            // tab gives "%09", and ".env" gives "%2Eenv" while "a.env" keeps its dot. '%' itself
            // is never escaped, which is what lets a mapped name map to itself.
            if (UNSAFE.indexOf(c) >= 0 || c < 0x20 || (i == 0 && c == '.')) {
                for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
                    // b & 0xff turns the signed byte into 0..255, so the hex has two digits and no
                    // sign.
                    name.append('%').append(String.format("%02X", b & 0xff));
                }
            } else {
                name.append(c);
            }
        }
        return name.toString();
    }
}
