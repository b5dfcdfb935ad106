/*
 * Decides on each call how to apply one of two fixed access settings by asking the path's file
 * system which attribute views it supports. It then hands the work to the POSIX or ACL permission
 * object, or falls back to plain creation. create, verify and configure all test the views in the
 * same order, POSIX first, so a file system offering both is always treated as POSIX.
 */
package oracle.dbtools.core.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

/**
 * Owner-only access for files and folders holding user specific, security sensitive data. POSIX
 * permissions are used where the path's file system has them, access control lists where it has
 * those (Windows); on a file system with neither, paths are created with its default access.
 */
public final class StandardAccessPermissions {

    /** A folder only its owner may read, write and traverse */
    public static final StandardAccessPermissions SECURE_FOLDER = new StandardAccessPermissions(PathType.FOLDER,
            PosixAccessPermission.SECURE_FOLDER, AclAccessPermission.SECURE_FOLDER);

    /** A file only its owner may read and write */
    public static final StandardAccessPermissions SECURE_FILE = new StandardAccessPermissions(PathType.FILE,
            PosixAccessPermission.SECURE_FILE, AclAccessPermission.SECURE_FILE);

    private final PathType type;
    private final PosixAccessPermission posix;
    private final AclAccessPermission acl;

    private StandardAccessPermissions(PathType type, PosixAccessPermission posix, AclAccessPermission acl) {
        this.type = type;
        this.posix = posix;
        this.acl = acl;
    }

    /**
     * Read from the path's own file system each time, so the same instance may handle paths on
     * different file systems differently.
     */
    private static Set<String> views(Path path) {
        return path.getFileSystem().supportedFileAttributeViews();
    }

    /**
     * Creates the file, or the folder and any missing parents, with this access.
     */
    public Path create(Path path) throws IOException {
        Set<String> views = views(path);
        if (views.contains("posix")) {
            return posix.create(path);
        } else if (views.contains("acl")) {
            return acl.create(path);
        } else if (type == PathType.FOLDER) {
            // createDirectories also makes missing parents and succeeds if the folder already
            // exists.
            return Files.createDirectories(path);
        } else {
            // createFile throws FileAlreadyExistsException when the file exists and fails when its
            // parent folder is missing.
            return Files.createFile(path);
        }
    }

    /**
     * @return {@code true} when the path is of the expected kind and has exactly this access
     */
    public boolean verify(Path path) throws IOException {
        Set<String> views = views(path);
        if (views.contains("posix")) {
            return posix.verify(path);
        } else if (views.contains("acl")) {
            return acl.verify(path);
        } else {
            // With no permission view only the kind of entry can be checked, so any access passes.
            return type.matches(path);
        }
    }

    /**
     * Sets this access on an existing path; a missing path is left alone.
     */
    public Path configure(Path path) throws IOException {
        Set<String> views = views(path);
        if (views.contains("posix")) {
            return posix.configure(path);
        } else if (views.contains("acl")) {
            return acl.configure(path);
        } else {
            // Nothing can be set here, so the path is returned as it is.
            return path;
        }
    }
}
