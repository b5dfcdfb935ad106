/*
 * Gathers the file system, system properties and environment variables behind one interface so
 * callers can be given a replacement context; global() returns a single instance that forwards to
 * the running JVM.
 */
package oracle.dbtools.core.system;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;

/**
 * The process environment code depends on: file system, system properties, environment variables.
 * Code asks a {@code SystemContext} instead of {@link System} so another context can be given.
 */
public interface SystemContext {

    /**
     * @return the context of the running process
     */
    static SystemContext global() {
        // Always the same Global instance.
        return Global.INSTANCE;
    }

    FileSystem fileSystem();

    /**
     * @return the value of the system property, or {@code null}
     */
    String getSystemProperty(String key);

    /**
     * @return the value of the environment variable, or {@code null}
     */
    String getEnvironmentVariable(String name);

    final class Global implements SystemContext {
        /**
         * The private constructor and this field make Global a singleton.
         */
        private static final Global INSTANCE = new Global();

        private Global() {
        }

        @Override
        public FileSystem fileSystem() {
            return FileSystems.getDefault();
        }

        @Override
        public String getSystemProperty(String key) {
            // Read on each call, so later System.setProperty changes show up.
            return System.getProperty(key);
        }

        @Override
        public String getEnvironmentVariable(String name) {
            // Read from System.getenv on each call, without caching.
            return System.getenv(name);
        }
    }
}
