/*
 * Carries a fixed list of ACL entries in the form Files.createFile and Files.createDirectory
 * accept as a creation attribute.
 */
package oracle.dbtools.core.io.file;

import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.FileAttribute;
import java.util.List;

/**
 * An access control list given as an initial attribute when a file or folder is created.
 */
final class AclFileAttribute implements FileAttribute<List<AclEntry>> {

    private final List<AclEntry> entries;

    private AclFileAttribute(List<AclEntry> entries) {
        this.entries = entries;
    }

    static AclFileAttribute of(AclEntry... entries) {
        // List.of copies the entries into an unmodifiable list and throws NullPointerException for
        // a null entry.
        return new AclFileAttribute(List.of(entries));
    }

    @Override
    public String name() {
        // View name and attribute name joined by a colon, the form the NIO file API uses to find
        // the ACL view.
        return "acl:acl";
    }

    @Override
    public List<AclEntry> value() {
        return entries;
    }
}
