/*
 * Takes a snapshot of the host-to-service-name properties file under the configuration folder,
 * together with the file's modification time, as a value that never changes. of() does the
 * reading. hostsServiceNameLastModified can be called on its own to compare the file's current
 * time with a snapshot's lastModfiedTime(). A null mapping marks a file that was missing or
 * unreadable, while an empty file gives an empty map.
 */
package oracle.dbtools.common.config.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * The mapping of request host names to database service names, read from the properties file
 * {@code global/hostsToServiceName.properties} of the configuration folder (one
 * {@code host=serviceName} line per host).
 */
public final class HostsToServiceName {
    static final String FILE_NAME = "hostsToServiceName.properties";
    private static final String GLOBAL_FOLDER = "global";

    /**
     * Epoch milliseconds, or 0 when the file did not exist or its time could not be read.
     */
    private final long lastModified;
    /**
     * Null when there was no readable file; otherwise unmodifiable, with keys compared ignoring
     * case.
     */
    private final Map<String, String> mapping;
    private final Path path;

    private HostsToServiceName(Path path, Map<String, String> mapping, long lastModified) {
        this.path = path;
        this.mapping = mapping;
        this.lastModified = lastModified;
    }

    /**
     * @return true if the mapping file existed when it was read
     */
    public boolean hostServiceNameFileExist() {
        return mapping != null;
    }

    public long lastModfiedTime() {
        return lastModified;
    }

    /**
     * @return host name to service name, or null when there is no mapping file
     */
    public Map<String, String> mapping() {
        return mapping;
    }

    public Path path() {
        return path;
    }

    @Override
    public String toString() {
        return "HostsToServiceName [path=" + path + ", mapping=" + mapping + "]";
    }

    /**
     * Reads the mapping file of the configuration folder. A missing or unreadable file gives a
     * mapping that reports the file as absent.
     */
    public static HostsToServiceName of(Log log, Path configFolder) {
        Path path = file(configFolder);
        // The time is read before the content, so an edit between the two leaves the older time
        // recorded, and a later time comparison sees a change.
        long lastModified = hostsServiceNameLastModified(log, configFolder);
        // A null configuration folder, a missing file or a directory at that path all give a null
        // mapping. A directory can still have a non-zero time, because the time lookup only tests
        // existence.
        if (path == null || !Files.isRegularFile(path)) {
            return new HostsToServiceName(path, null, lastModified);
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            log.warning(e);
            return new HostsToServiceName(path, null, lastModified);
        }
        // With case-insensitive keys, "Example.com" and "example.com" find the same entry. If the
        // file lists both spellings, one overwrites the other.
        Map<String, String> mapping = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String host : properties.stringPropertyNames()) {
            // Trimming drops whitespace left around keys and values, such as a trailing space
            // after a service name.
            mapping.put(host.trim(), properties.getProperty(host).trim());
        }
        return new HostsToServiceName(path, Collections.unmodifiableMap(mapping), lastModified);
    }

    /**
     * @return the modification time of the mapping file in milliseconds, 0 when there is none
     */
    public static long hostsServiceNameLastModified(Log log, Path configFolder) {
        Path path = file(configFolder);
        if (path == null || !Files.exists(path)) {
            return 0;
        }
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            log.fine(e);
            return 0;
        }
    }

    private static Path file(Path configFolder) {
        // A null configuration folder gives a null path, which both callers treat as no file.
        return configFolder == null ? null : configFolder.resolve(GLOBAL_FOLDER).resolve(FILE_NAME);
    }
}
