package oracle.dbtools.core.connections.folder.utils;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.folder.Folder;
import oracle.dbtools.core.connections.storage.ConnectionReference;
import oracle.dbtools.core.connections.storage.ConnectionStorage;

public final class FolderUtils {

    /**
     * Matches the whole name when it is exactly "." or "..", or contains '/' or '%'. Any '%'
     * already matches the third branch, so the hex-escape branch such as "%2F" never changes the
     * result.
     */
    public static final String INVALID_FOLDER_NAME_REGEX = "^(\\.|\\.\\.|.*[/%].*|.*%[0-9a-fA-F]{2}.*)$";

    // Pattern for folder names that are not allowed.
    // Cannot be '.', '..', or contain '/' or '%' or HEX encoded
    // Pattern like %XX where XX are hex digits
    private static final Pattern INVALID_FOLDER_NAME_PATTERN = Pattern.compile(INVALID_FOLDER_NAME_REGEX);

    private FolderUtils() {}

    /**
     * Find the Folder by its path using absolute (e.g. [/]segment/[segment/]*) or relative
     * (e.g. [[segment/]*) path from the given root folder. Path that contains . or .. are not supported.
     * @param rootFolder
     * @param path
     * @return {@code Optional<Folder>} instance
     */
    public static Optional<Folder> findFolder(Folder rootFolder, String path) {
        Folder currentFolder = rootFolder;
        // Checked before splitting, so a root path gives rootFolder itself, and an empty Optional
        // when rootFolder is null.
        if (PathsUtils.isRoot(path)) {
            return Optional.ofNullable(currentFolder);
        }
        final String[] pathSegments = PathsUtils.getPathSegments(path);
        final int pathLength = pathSegments.length;
        // The loop stops at the first missing segment. For "a/b/c" with no "b" under "a", the
        // result is empty rather than a partial match.
        for (int i = 0; i < pathLength && currentFolder != null; ++i) {
            final String name = pathSegments[i];
            currentFolder = currentFolder.getSubFolder(name);
        }
        return Optional.ofNullable(currentFolder);
    }

    /**
     * Find the {@code Folder} instance that contains {@code connId} from {@code root}.
     * @param root folder to be inspected
     * @param connId non-{@code null}, instance to locate
     * @return an {@code Optional} instance
     */
    public static Optional<Folder> findFolderByConnection(Folder root, Connections.Identifier connId) {
        return findFolderByConnection(root, connId, true);
    }

    public static Optional<String> findConnectionPath(Folder rootFolder, String connId) {
        final StringBuilder pathBuilder = new StringBuilder();
        if (isConnectionPathFound(rootFolder, connId, pathBuilder)) {
            return Optional.of(pathBuilder.toString());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Find the {@code Folder} instance that contains {@code connId} from {@code root}.
     * @param root folder to be inspected
     * @param connId non-{@code null}, instance to locate
     * @param includeFsSearch set to {@code true} to attempt to locate {@code connId} when it is not found in {@code root}
     * @return an {@code Optional} instance
     */
    public static Optional<Folder> findFolderByConnection(Folder root, Connections.Identifier connId, boolean includeFsSearch) {
        // quick filters
        // null root or identifier -> empty
        // a folder in the tree under root contains the connection reference -> found
        if (root == null || connId == null) {
           return Optional.empty();
        }
        // This is a depth-first search that returns the first folder in subfolder iteration order,
        // so if the connection sits in several folders, which one is returned depends on that
        // order.
        final Optional<Folder> folder = findFirst(root, f -> f.getConnections().contains(connId));
        if (folder.isPresent()) {
           return folder;
        }

        // include "fs-search" if configured and the connection is stored on the file system -> root
        // otherwise -> empty
        if (includeFsSearch) {
            // Every stored connection reference is loaded until a match is found, so this fallback
            // can be slow. A match yields root, not the folder that actually holds the connection.
            final Optional<Connections.Identifier> fsConnection = ConnectionStorage.instance().listConnectionDirectories().stream()
                    .map(ConnectionStorage.instance()::loadConnectionReference)
                    .map(ConnectionReference::getConnectionIdentifier)
                    .filter(identifier -> Objects.equals(identifier, connId))
                    .findFirst();
            if (fsConnection.isPresent()) {
                return Optional.of(root);
            }
        }
        return Optional.empty();
    }

    /**
     * Search for the first occurrence of {@code Folder} that satisfies {@code condition}.
     * @param root start search from here
     * @param condition conditional statement to test
     * @return an {@code Optional} instance
     */
    public static Optional<Folder> findFirst(Folder root, Predicate<Folder> condition) {
        if (root == null) {
           return Optional.empty();
        }
        if (condition.test(root)) {
           return Optional.of(root);
        }

        // The emptiness check only avoids the loop; the loop over an empty map would also give
        // empty.
        if (root.getSubFolders().isEmpty()) {
           return Optional.empty();
        }
        for (Folder subFolder : root.getSubFolders().values()) {
           final Optional<Folder> f = findFirst(subFolder, condition);
           if (f.isPresent()) {
                return f;
           }
        }
        return Optional.empty();
    }

    private static boolean isConnectionPathFound(Folder folder, String connId, StringBuilder pathBuilder) {
        // Each visited folder adds "name/", and a null name adds just "/". For a null-named root,
        // then "a", then "b", the result is "/a/b/".
        pathBuilder.append(folder.getName() == null ? "" : folder.getName()).append("/");
        // Found a match, complete
        if (folder.getConnections().contains(connId)) {
            return true;
        }
        // Recurse each sub-folder
        for (Folder subFolder : folder.getSubFolders().values()) {
            // The length is saved before descending, so a failed branch can be cut back and its
            // segments do not leak into a sibling's path.
            final int originalLength = pathBuilder.length();
            if (isConnectionPathFound(subFolder, connId, pathBuilder)) {
                return true;
            }
            // mismatch, revert back to original length
            pathBuilder.setLength(originalLength);
        }

        return false;
    }

    /**
     * Determine if the {@code folderName} is allowed by the rules of {@link #INVALID_FOLDER_NAME_PATTERN}.
     * @param folderName name to evaluate
     * @return {@code true} when {@code folderName} is {@code null} or not allowed; otherwise {@code false}
     */
    public static boolean isNotValidName(String folderName) {
        return folderName == null || INVALID_FOLDER_NAME_PATTERN.matcher(folderName).matches();
    }
}
