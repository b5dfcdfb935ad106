/*
 * Groups the clock, file system, environment variables and properties an embedded application
 * reads into one interface.
 */
package oracle.dbtools.ords.embed;

import java.nio.file.FileSystem;
import java.time.Clock;
import java.util.Map;
import java.util.Properties;

/**
 * The environment an embedded application runs in: its clock, file system, environment variables
 * and properties.
 */
public interface EmbedContext {

	Clock clock();

	FileSystem fileSystem();

	Map<String, String> getenv();

	Properties getProperties();
}
