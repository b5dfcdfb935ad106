/*
 * Holds a fixed POSIX permission set and a path type, and applies them to paths. create() makes
 * the file or folder with the set as its initial permissions, configure() overwrites an existing
 * path's permissions, and verify() checks both the type and the exact set. The set is kept as a
 * ready-made FileAttribute so create() can pass it directly, while verify() and configure() read
 * its value.
 */
package oracle.dbtools.core.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides a fluent-api to assist a developer to pre-configure or verify a
 * {@link Path} for storing user specific security sensitive information.
 * 
 * <ul>
 * <li>Verify the access control and the {@link PathType} meets a minimum
 * security standard.</li>
 * <li>Enable on-demand creation of a {@code Path} as per the configured
 * properties if one doesn't already exist</li>
 * <li>Provide for the configuration of the path using the minimum protection
 * requirements.</li>
 * </ul>
 *
 */
class PosixAccessPermission {

    /**
     * Owner-only folder access, rwx------ (700); the execute bit is needed to enter the folder.
     */
    static final PosixAccessPermission SECURE_FOLDER = PosixAccessPermission.builder()
                                                                             .type(PathType.FOLDER)
                                                                             .permissions(List.of(
                                                                                                  PosixFilePermission.OWNER_READ,
                                                                                                  PosixFilePermission.OWNER_WRITE,
                                                                                                  PosixFilePermission.OWNER_EXECUTE))
                                                                             .build();

    /**
     * Owner-only read and write, rw------- (600), with the default FILE type.
     */
    static final PosixAccessPermission SECURE_FILE = PosixAccessPermission.of(PosixFilePermission.OWNER_READ,
                                                                              PosixFilePermission.OWNER_WRITE);

    public static PosixAccessPermission of(PosixFilePermission... permissions) {
        return builder().permissions(List.of(permissions)).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    private final FileAttribute<Set<PosixFilePermission>> permissions;

    private final PathType type;

    /**
     * EnumSet.copyOf throws IllegalArgumentException on an empty builder set, so at least one
     * permission must be added before build().
     */
    private PosixAccessPermission(Builder builder) {
        this.type = builder.type;
        Set<PosixFilePermission> permissions = EnumSet.copyOf(builder.permissions);
        this.permissions = PosixFilePermissions.asFileAttribute(permissions);
    }

    public PathType type() {
        return type;
    }

    @Override
    public String toString() {
        return permissions.toString();
    }

    /**
     * FOLDER creates missing parents with the same permissions and accepts an existing directory
     * as it is; FILE fails with FileAlreadyExistsException if the path exists. Types other than
     * FOLDER are treated as FILE.
     */
    public Path create(Path path) throws IOException {
        switch (type) {
        case FOLDER:
            return Files.createDirectories(path, permissions);
        case FILE:
        default:
            return Files.createFile(path, permissions);
        }
    }

    /**
     * Requires exact equality: a 644 file checked against SECURE_FILE (600) fails because of the
     * group and other read bits. A type mismatch reported by PathType.matches returns false
     * without reading the permissions.
     */
    public boolean verify(Path path) throws IOException {
        if (type().matches(path)) {
            Set<PosixFilePermission> actual = Files.getPosixFilePermissions(path);
            return permissions.value().equals(actual);
        }
        return false;
    }

    /**
     * Replaces all permission bits with the configured set; a missing path is left alone and
     * returned unchanged.
     */
    public Path configure(Path path) throws IOException {
        if (Files.exists(path)) {
            PosixFileAttributeView posixView = Files.getFileAttributeView(path, PosixFileAttributeView.class);
            posixView.setPermissions(permissions.value());
        }

        return path;
    }

    /**
     * Duplicate permissions collapse in the set; the type defaults to FILE.
     */
    public static final class Builder {

        private final Set<PosixFilePermission> permissions = new LinkedHashSet<>();
        private PathType type;

        private Builder() {
            this.type = PathType.FILE;
        }

        public Builder type(PathType type) {
            this.type = type;
            return this;
        }

        public Builder permission(PosixFilePermission permission) {
            this.permissions.add(permission);
            return this;
        }

        public Builder permissions(Iterable<PosixFilePermission> permissions) {
            permissions.forEach(this::permission);
            return this;
        }

        public PosixAccessPermission build() {
            return new PosixAccessPermission(this);
        }
    }

}
