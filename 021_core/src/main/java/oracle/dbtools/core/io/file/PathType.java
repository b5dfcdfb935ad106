/*
 * Tells files from folders when an existing path is checked.
 */
package oracle.dbtools.core.io.file;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Kind of file system entry.
 */
public enum PathType {
    FILE,
    FOLDER;

    /**
     * @return {@code true} when {@code path} exists and is of this kind
     */
    public boolean matches(Path path) {
        // Both checks follow symbolic links and give false for a path that is missing or cannot be
        // read.
        return this == FOLDER ? Files.isDirectory(path) : Files.isRegularFile(path);
    }
}
