/*
 * Splits slash-separated folder paths into their segments, treating null, empty and separator-only
 * paths as the root.
 */
package oracle.dbtools.core.connections.folder.utils;

import java.util.Arrays;

/**
 * Helpers for folder paths such as {@code /a/b} or {@code a/b/}, whose segments are separated by
 * {@code /}.
 */
public final class PathsUtils {

    private static final String SEPARATOR = "/";

    private PathsUtils() {
    }

    /**
     * @return {@code true} when the path names the root: {@code null}, empty or only separators
     */
    public static boolean isRoot(String path) {
        // Example: "///" is empty once the separators are removed, so it names the root.
        return path == null || path.replace(SEPARATOR, "").isEmpty();
    }

    /**
     * @return the non-empty segments of the path, in order
     */
    public static String[] getPathSegments(String path) {
        if (isRoot(path)) {
            return new String[0];
        }
        // Empty pieces from leading, trailing or doubled separators are dropped, so "/a//b/" gives
        // ["a", "b"].
        return Arrays.stream(path.split(SEPARATOR)).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }
}
