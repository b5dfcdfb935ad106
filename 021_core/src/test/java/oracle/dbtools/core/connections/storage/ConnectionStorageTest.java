/*
 * Tests ConnectionStorage against a temporary folder that a system property makes the home folder.
 * Definitions built by definition are stored, listed by folder name, loaded back, renamed and
 * deleted, and the files on disk are checked directly. Each test sets the property before
 * HomeFolder.ofSystem reads it. The finally block then restores the earlier value, so later tests
 * in the same JVM see the property as it was.
 */
package oracle.dbtools.core.connections.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.helpers.BaseConnectionHelper;
import oracle.dbtools.core.io.file.HomeFolder;

class ConnectionStorageTest {

    /**
     * Builds a definition with known values so loaded results can be compared with them: the
     * dbtools properties carry the name, a basic type and user hr, and the ojdbc properties carry
     * one timeout of 10.
     */
    private static ConnectionDefinition definition(String name) {
        return ConnectionDefinition.builder(ConnectionIdentifiers.createIdentifier(name))
                .dbtoolsProperties(ConfigurationProperties.builder()
                        .set("name", name).set("type", "ORACLE_BASIC").set("userName", "hr").build())
                .ojdbcProperties(ConfigurationProperties.builder().set("oracle.net.CONNECT_TIMEOUT", "10").build())
                .build();
    }

    @Test
    void storesListsRenamesAndDeletesConnectionsUnderTheHomeFolder(@TempDir Path home) throws Exception {
        // setProperty returns the earlier value, or null when there was none, and the finally
        // block uses it to clear or restore the property.
        String previous = System.setProperty(HomeFolder.DBTOOLS_HOME_KEY, home.toString());
        try {
            HomeFolder homeFolder = HomeFolder.ofSystem();
            assertEquals(home, homeFolder.path());
            ConnectionStorage storage = ConnectionStorage.of(homeFolder);

            storage.storeDefinition(definition("hr/dev"));
            storage.storeDefinition(definition("sales"));

            // a name that cannot be a file name is stored under an escaped folder name
            assertEquals(List.of("hr%2Fdev", "sales"), storage.listConnectionDirectories().stream().sorted().toList());
            Path folder = home.resolve("connections").resolve("hr%2Fdev");
            assertTrue(Files.isRegularFile(folder.resolve("ojdbc.properties")));
            // The permission check only runs on file systems that offer a POSIX view, since other
            // platforms have no rwx bits to read.
            if (folder.getFileSystem().supportedFileAttributeViews().contains("posix")) {
                assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(folder)));
            }
            // The connection is loaded by its escaped folder name, yet its connection name comes
            // back unescaped as hr/dev.
            ConnectionDefinition loaded = storage.loadConnection("hr%2Fdev");
            assertEquals("hr/dev", loaded.getConnectionName());
            assertEquals("hr", BaseConnectionHelper.getUsername(loaded));
            assertEquals("10", loaded.getOjdbcProperties().getProperty("oracle.net.CONNECT_TIMEOUT"));
            assertEquals(folder, loaded.getConnectionDirectory());

            // the folder named after the old name moves to a new unique folder
            storage.renameConnection("sales", "payroll");
            // After the rename there are still two folders and none is named sales; the test does
            // not rely on what the new folder is called.
            List<String> folders = storage.listConnectionDirectories();
            assertEquals(2, folders.size());
            assertTrue(!folders.contains("sales"), folders.toString());
            // The name is given as HR/dev, differing in case and unescaped, and the count dropping
            // to one shows the hr%2Fdev folder was still removed.
            storage.deleteConnection("HR/dev");
            assertEquals(1, storage.listConnectionDirectories().size());
            // The one remaining folder, whatever its name, must hold the renamed connection.
            assertEquals("payroll", storage.loadConnectionReference(storage.listConnectionDirectories().get(0)).getConnectionName());
        } finally {
            if (previous == null) {
                System.clearProperty(HomeFolder.DBTOOLS_HOME_KEY);
            } else {
                System.setProperty(HomeFolder.DBTOOLS_HOME_KEY, previous);
            }
        }
    }

    @Test
    void deletingAConnectionRemovesTheFoldersItHolds(@TempDir Path home) throws Exception {
        String previous = System.setProperty(HomeFolder.DBTOOLS_HOME_KEY, home.toString());
        try {
            ConnectionStorage storage = ConnectionStorage.of(HomeFolder.ofSystem());
            storage.storeDefinition(definition("sales"));
            Path folder = home.resolve("connections").resolve("sales");
            // Adds a file inside a nested wallet folder, so deletion must remove a non-empty tree
            // and not only the files storeDefinition wrote.
            Files.writeString(Files.createDirectories(folder.resolve("wallet")).resolve("cwallet.sso"), "wallet");

            storage.deleteConnection("sales");

            assertTrue(Files.notExists(folder), folder.toString());
        } finally {
            if (previous == null) {
                System.clearProperty(HomeFolder.DBTOOLS_HOME_KEY);
            } else {
                System.setProperty(HomeFolder.DBTOOLS_HOME_KEY, previous);
            }
        }
    }
}
