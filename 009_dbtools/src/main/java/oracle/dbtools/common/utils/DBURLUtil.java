/*
 * Builds and parses navigator URLs whose path segments name connection, catalog, schema, type and
 * object, followed by type/name pairs for nested objects, with an optional fragment giving a child
 * type and name. getParsedURL splits a path into a chain of ParsedURL views: a ParsedURLImpl for
 * the first five segments and one EnclosedURL per further pair, each enclosed level asking its
 * parent for connection, catalog and schema. Parses are cached per URL in a weak map under the
 * class lock. The getURL builders encode each segment with URLEncoder, which the parser undoes
 * with URLDecoder.
 */
package oracle.dbtools.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the generation and parsing of URL lite strings in one place.
 * A path is connection/catalog/schema/type/name, optionally followed by
 * further type/name pairs of enclosed objects.
 */
public class DBURLUtil {
    public static final String DB_PROTOCOL = "sqldev.nav";

    public static interface ParsedURL {
        public String getConnectionName();
        public String getCatalog();
        public String getSchema();
        public String getObjectType();
        public String getObjectName();
        public ParsedURL getEnclosingURL();
        public URL getURL();
        public String getChildType();
        public String getChildName();
        public URL getTypeURL();
    }

    /**
     * Holds the top-level segments by fixed index: connection, catalog, schema, type, name, then
     * child type and child name from the fragment. Parts past seven are dropped and missing ones
     * stay null.
     */
    private static final class ParsedURLImpl implements ParsedURL {
        private static int CNAME_PART = 0;
        private static int CATALOG_PART = CNAME_PART + 1;
        private static int SCHEMA_PART = CATALOG_PART + 1;
        private static int BASETYPE_PART = SCHEMA_PART + 1;
        private static int NAME_PART = BASETYPE_PART + 1;
        private static int CHILDTYPE_PART = NAME_PART + 1;
        private static int CHILDNAME_PART = CHILDTYPE_PART + 1;

        private final String[] m_parts = new String[CHILDNAME_PART + 1];
        private final URL m_url;

        ParsedURLImpl(URL url, String... parts) {
            m_url = url;
            System.arraycopy(parts, 0, m_parts, 0, Math.min(parts.length, m_parts.length));
        }

        @Override
        public String getConnectionName() {
            return m_parts[CNAME_PART];
        }

        @Override
        public String getCatalog() {
            return m_parts[CATALOG_PART];
        }

        @Override
        public String getSchema() {
            return m_parts[SCHEMA_PART];
        }

        @Override
        public String getObjectType() {
            return m_parts[BASETYPE_PART];
        }

        @Override
        public String getObjectName() {
            return m_parts[NAME_PART];
        }

        @Override
        public ParsedURL getEnclosingURL() {
            return null;
        }

        @Override
        public URL getURL() {
            return m_url;
        }

        @Override
        public String getChildType() {
            return m_parts[CHILDTYPE_PART];
        }

        @Override
        public String getChildName() {
            return m_parts[CHILDNAME_PART];
        }

        /**
         * Returns the folder-level URL: null with no type, this URL when it already ends at the
         * type, otherwise a URL rebuilt from the first four segments without the name.
         */
        @Override
        public URL getTypeURL() {
            if (m_parts[BASETYPE_PART] != null) {
                if (m_parts[NAME_PART] == null) {
                    return m_url;
                } else {
                    return DBURLUtil.getURL(m_url.getProtocol(), m_parts[CNAME_PART], m_parts[CATALOG_PART], m_parts[SCHEMA_PART],
                                  m_parts[BASETYPE_PART]);
                }
            } else {
                return null;
            }
        }

    }

    /**
     * One nesting level with its own type and name, plus child type and name when the fragment
     * follows this level; connection, catalog and schema come from the parent chain.
     */
    private static final class EnclosedURL implements ParsedURL {
        private static int BASETYPE_PART = 0;
        private static int NAME_PART = BASETYPE_PART + 1;
        private static int CHILDTYPE_PART = NAME_PART + 1;
        private static int CHILDNAME_PART = CHILDTYPE_PART + 1;

        private final ParsedURL m_enclosingURL;
        private final URL m_url;
        private final String[] m_parts = new String[CHILDNAME_PART + 1];

        EnclosedURL(URL url, ParsedURL parentURL, String... parts) {
            m_url = url;
            m_enclosingURL = parentURL;
            System.arraycopy(parts, 0, m_parts, 0, Math.min(parts.length, m_parts.length));
        }

        @Override
        public String getConnectionName() {
            return m_enclosingURL.getConnectionName();
        }

        @Override
        public String getCatalog() {
            return m_enclosingURL.getCatalog();
        }

        @Override
        public String getSchema() {
            return m_enclosingURL.getSchema();
        }

        @Override
        public String getObjectType() {
            return m_parts[BASETYPE_PART];
        }

        @Override
        public String getObjectName() {
            return m_parts[NAME_PART];
        }

        @Override
        public ParsedURL getEnclosingURL() {
            return m_enclosingURL;
        }

        @Override
        public URL getURL() {
            return m_url;
        }

        @Override
        public String getChildType() {
            return m_parts[CHILDTYPE_PART];
        }

        @Override
        public String getChildName() {
            return m_parts[CHILDNAME_PART];
        }

        /**
         * Appends this level's type to the enclosing level's URL, giving the folder of this type
         * under the parent object.
         */
        @Override
        public URL getTypeURL() {
            return DBURLUtil.getURL(m_enclosingURL.getURL(), m_parts[BASETYPE_PART]);
        }

    }

    /**
     * Weak keys let an entry go once the caller's URL is no longer reachable; the map is touched
     * only inside the synchronized getParsedURL.
     */
    private static final Map<URL, ParsedURL> s_parsedURLs = new WeakHashMap<URL, ParsedURL>();

    /**
     * Example: path c/k/s/TABLE/EMP/INDEX/IX first fills five parts; when the loop comes back with
     * five it wraps them in a ParsedURLImpl whose URL is c/k/s/TABLE/EMP, then collects INDEX, and
     * IX is taken after the loop, giving an EnclosedURL over that parent. The fragment is read
     * only when the last level is full, so c/k/s/TABLE/EMP#COLUMN/ID yields child type COLUMN and
     * child name ID. A shorter path is trimmed and the missing getters return null.
     */
    public static synchronized ParsedURL getParsedURL(final URL url) {
        ParsedURL parsedURL = s_parsedURLs.get(url);
        if (parsedURL == null) {
            final String path = url.getPath();
            int size = 5;
            String[] parts = new String[size];
            int count = 0;
            ParsedURL parent = null;
            int prevIndex = -1;
            while (true) {
                if (count >= size) {
                    URL baseURL = null;
                    try {
                        // The level's own URL is the path up to the slash before the segment that
                        // did not fit; if it cannot be built, null is returned and nothing is
                        // cached.
                        baseURL = new URL(url.getProtocol(), null, path.substring(0, prevIndex));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (parent == null) {
                        parent = new ParsedURLImpl(baseURL, parts);
                    } else {
                        parent = new EnclosedURL(baseURL, parent, parts);
                    }
                    // Later levels hold one type/name pair, so the buffer shrinks to two.
                    count = 0;
                    size = 2;
                    parts = new String[size];
                }
                int idx = path.indexOf('/', prevIndex + 1);
                // Only the first segment may be quoted; a quoted connection name such as "a/b"
                // keeps its inner slash and its quotes, and idx ends on the slash after the
                // closing quote.
                if (prevIndex < 0 && count == 0 && path.startsWith("\"") && path.length() > 1 && path.substring(1).contains("\"/")) {
                    // find the closing quote
                    idx = path.substring(1).indexOf("\"/") + 1;
                    idx++; // this is the start '/'
                    // the quotes are not removed
                    String part = path.substring(prevIndex + 1, idx);
                    parts[count++] = decode(part);
                    prevIndex = idx;
                } else {
                    // No further slash: the rest of the path is the last segment, taken after the
                    // loop.
                    if (idx < 0) {
                        break;
                    }
                    String part = path.substring(prevIndex + 1, idx);
                    parts[count++] = decode(part);
                    prevIndex = idx;
                }
            }
            // Each wrap happens at the top of the loop, so count is below size here and this last
            // segment always fits.
            parts[count++] = decode(path.substring(prevIndex + 1));
            if (count < size) {
                String[] tmp = parts;
                parts = new String[count];
                System.arraycopy(tmp, 0, parts, 0, count);
            } else {
                // The fragment holds either a child type alone, or a child type and child name
                // split at the first slash.
                String ref = url.getRef();
                if (ModelUtil.hasLength(ref)) {
                    int idx = ref.indexOf('/');
                    if (idx < 0) {
                        String[] tmp = parts;
                        parts = new String[count + 1];
                        System.arraycopy(tmp, 0, parts, 0, count);
                        parts[count++] = decode(ref);
                    } else {
                        String[] tmp = parts;
                        parts = new String[count + 2];
                        System.arraycopy(tmp, 0, parts, 0, count);
                        parts[count++] = decode(ref.substring(0, idx));
                        parts[count++] = decode(ref.substring(idx + 1));
                    }
                }
            }
            // The parse keeps an equal copy of the URL, so the weak key stays collectable.
            URL ownURL = url;
            try {
                ownURL = new URL(url.getProtocol(), url.getHost(), url.getPort(),
                                 url.getFile() + (url.getRef() != null ? "#" + url.getRef() : ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (parent == null) {
                parsedURL = new ParsedURLImpl(ownURL, parts);
            } else {
                parsedURL = new EnclosedURL(ownURL, parent, parts);
            }
            if (parsedURL != null) {
                s_parsedURLs.put(url, parsedURL);
            }
        }
        return parsedURL;
    }

    public static URL getURL(String protocol, String cName, String catalog, String schema, String type, String name) {
        URL url = getURL(protocol, cName, catalog, schema, type);
        if (url != null)
            url = getURL(url, name);
        return url;
    }

    /**
     * Null segments become empty, e.g. connection c with no catalog gives c//s/TABLE; null is
     * returned if the URL cannot be built.
     */
    public static URL getURL(String protocol, String cName, String catalog, String schema, String type) {
        URL url = null;
        String path = encode(cName) + "/" + encode(catalog) + "/" + encode(schema);
        // PACKAGE+BODY is appended as is, since URLEncoder would turn the plus into %2B; the
        // parser's URLDecoder then reads it back as PACKAGE BODY.
        if ("PACKAGE+BODY".equals(type))
            path += "/" + type;
        else
            path += "/" + encode(type);
        try {
            url = new URL(protocol, null, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Adds one encoded segment to the base path, inserting a slash only if the path lacks one; the
     * base URL's host and fragment are not carried over.
     */
    public static URL getURL(URL base, String name) {
        URL url = null;
        String protocol = base.getProtocol();
        String path = base.getPath();
        if (!path.endsWith("/"))
            path = path + "/";
        path += encode(name);
        try {
            url = new URL(protocol, null, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Null becomes an empty string; URLEncoder form-encodes, so spaces become plus signs and
     * slashes become %2F, keeping the segment split intact.
     */
    private static String encode(String s) {
        if (s == null)
            return "";
        String encoded = s;
        try {
            encoded = URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return encoded;
    }

    private static String decode(String s) {
        if (s == null)
            return "";
        String decoded = s;
        try {
            decoded = URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return decoded;
    }

    private DBURLUtil() {
        super();
    }

    public static void main(String[] args) {
    }

}
