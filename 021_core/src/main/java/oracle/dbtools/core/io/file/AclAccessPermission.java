/*
 * Describes a single ALLOW access-control entry for the current user and applies it to a path.
 * build() fixes the path type, the permission set and the inheritance flags. create() then makes
 * the file or folder with that entry as its initial ACL, configure() replaces an existing path's
 * ACL with it, and verify() checks that the ACL holds exactly that entry. Each call looks up the
 * user principal afresh from the path's own file system, so the object itself holds only immutable
 * sets.
 */
package oracle.dbtools.core.io.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.UserPrincipal;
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
class AclAccessPermission {

    /**
     * Full control for the user on a plain file: every ACL permission, no inheritance flags and
     * the default FILE type.
     */
    static final AclAccessPermission SECURE_FILE = AclAccessPermission.of(AclEntryPermission.values());

    /**
     * Folder variant: FILE_INHERIT and DIRECTORY_INHERIT make the entry apply to files and
     * subfolders later created inside the folder as well.
     */
    static final AclAccessPermission SECURE_FOLDER = AclAccessPermission.builder()
                                                                        .type(PathType.FOLDER)
                                                                        .flags(List.of(AclEntryFlag.FILE_INHERIT,
                                                                                       AclEntryFlag.DIRECTORY_INHERIT))
                                                                        .permissions(List.of(AclEntryPermission.values()))
                                                                        .build();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Shortcut for a FILE-type entry with no flags; duplicate arguments collapse into one set
     * element.
     */
    public static AclAccessPermission of(AclEntryPermission... permissions) {
        return builder().permissions(List.of(permissions)).build();
    }

    private final PathType type;
    private final Set<AclEntryPermission> permissions;
    private final Set<AclEntryFlag> flags;

    /**
     * EnumSet.copyOf rejects an empty collection that is not an EnumSet, so empty builder sets
     * become Set.of() instead; the copies also detach this object from later builder changes.
     */
    private AclAccessPermission(Builder builder) {
        this.type = builder.type;
        this.flags = builder.flags.isEmpty() ? Set.of() : EnumSet.copyOf(builder.flags);
        this.permissions = builder.permissions.isEmpty() ? Set.of() : EnumSet.copyOf(builder.permissions);
    }

    /**
     * Resolves the JVM's user.name through the path's own file system; a name the lookup service
     * does not know raises UserPrincipalNotFoundException, which is an IOException.
     */
    private UserPrincipal userPrincipal(Path path) throws IOException {
        UserPrincipal userPrincipal = path.getFileSystem()
                                          .getUserPrincipalLookupService()
                                          .lookupPrincipalByName(System.getProperty("user.name"));
        return userPrincipal;
    }

    /**
     * With no permissions the array is empty, so creation falls back to the file system's default
     * ACL; otherwise it holds one attribute carrying the single owner entry.
     */
    private FileAttribute<List<AclEntry>>[] fileAttributes(Path path) throws IOException {
        if (permissions.isEmpty()) {
            return new FileAttribute[0];
        }

        AclFileAttribute fileAttribute = AclFileAttribute.of(aclEntry(path));
        return new FileAttribute[] {fileAttribute};
    }

    /**
     * FOLDER also creates missing parents, and the ACL attribute goes to every directory created;
     * FILE requires the parent to exist and fails if the file already exists. Any other type value
     * is treated as FILE.
     */
    public Path create(Path path) throws IOException {

        FileAttribute<List<AclEntry>>[] fileAttributes = fileAttributes(path);

        switch (type) {
        case FOLDER:
            Files.createDirectories(path, fileAttributes);
            break;
        case FILE:
        default:
            Files.createFile(path, fileAttributes);
        }
        return path;
    }

    /**
     * Builds the one ALLOW entry for the current user from this object's flags and permissions;
     * create, verify and configure all rely on it.
     */
    private AclEntry aclEntry(Path path) throws IOException {
        UserPrincipal userPrincipal = userPrincipal(path);
        AclEntry aclEntry = AclEntry.newBuilder()
                                    .setPrincipal(userPrincipal)
                                    .setFlags(flags)
                                    .setPermissions(permissions)
                                    .setType(AclEntryType.ALLOW)
                                    .build();
        return aclEntry;
    }

    public PathType type() {
        return this.type;
    }

    /**
     * Passes only if the ACL equals a one-element list holding exactly the expected entry, so any
     * extra entry, or a different permission or flag set, makes it false. With no permissions
     * configured, it checks only that the path exists.
     */
    public boolean verify(Path path) throws IOException {

        if (permissions.isEmpty()) {
            return Files.exists(path);
        }

        AclEntry expectedAcl = aclEntry(path);
        List<AclEntry> expected = List.of(expectedAcl);
        AclFileAttributeView aclView = Files.getFileAttributeView(path, AclFileAttributeView.class);
        List<AclEntry> entries = aclView.getAcl();
        return expected.equals(entries);
    }

    /**
     * Overwrites the whole ACL with the single owner entry, removing all other entries; a missing
     * path is returned untouched rather than created.
     */
    public Path configure(Path path) throws IOException {

        if (Files.exists(path)) {
            AclEntry acl = aclEntry(path);
            AclFileAttributeView aclView = Files.getFileAttributeView(path, AclFileAttributeView.class);
            aclView.setAcl(List.of(acl));
        }
        return path;
    }

    /**
     * Collects flags and permissions in insertion-ordered sets, so repeats are ignored; the type
     * defaults to FILE until type() is called.
     */
    public static final class Builder {
        private final Set<AclEntryFlag> flags;
        private final Set<AclEntryPermission> permissions;
        private PathType type;

        private Builder() {
            this.type = PathType.FILE;
            this.flags = new LinkedHashSet<>();
            this.permissions = new LinkedHashSet<>();
        }

        public Builder type(PathType type) {
            this.type = type;
            return this;
        }

        public Builder flag(AclEntryFlag flag) {
            this.flags.add(flag);
            return this;
        }

        public Builder flags(Iterable<AclEntryFlag> flags) {
            flags.forEach(this::flag);
            return this;
        }

        public Builder permission(AclEntryPermission permission) {
            this.permissions.add(permission);
            return this;
        }

        public Builder permissions(Iterable<AclEntryPermission> permissions) {
            permissions.forEach(this::permission);
            return this;
        }

        public AclAccessPermission build() {
            return new AclAccessPermission(this);
        }
    }

}
