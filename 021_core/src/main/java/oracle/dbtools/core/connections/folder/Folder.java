/*
 * A tree node of stored connections: each folder has a name, child folders keyed by name, and the
 * identifiers of connections held directly in it.
 */
package oracle.dbtools.core.connections.folder;

import java.util.Map;
import java.util.Set;

import oracle.dbtools.core.connections.api.Connections;

/**
 * A named group of stored connections, which may hold further folders.
 */
public interface Folder {

    /**
     * @return the folder name, {@code null} for a root folder
     */
    String getName();

    /**
     * @return the folders directly inside this one, by name
     */
    Map<String, Folder> getSubFolders();

    /**
     * @return the folder of that name directly inside this one, or {@code null}
     */
    default Folder getSubFolder(String name) {
        // Looks only one level down and gives null when no child has that name; a path such as a/b
        // needs one call per segment.
        return getSubFolders().get(name);
    }

    /**
     * @return the connections directly in this folder
     */
    Set<Connections.Identifier> getConnections();
}
