/*
 * Building profiles from a config path that does not exist must fail with an IOException that
 * names the path. The temporary folder is new, so its config child is sure to be missing.
 */
package oracle.dbtools.core.oci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OCIProfilesTest {

    @Test
    void missingConfigFileGivesItsMessage(@TempDir Path folder) {
        Path missing = folder.resolve("config");

        IOException e = assertThrows(IOException.class, () -> OCIProfiles.builder().configPath(missing.toString()).build());

        assertEquals("The OCI configuration file " + missing + " does not exist", e.getMessage());
    }
}
