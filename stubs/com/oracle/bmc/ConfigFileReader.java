// Stands in for the OCI Java SDK's com.oracle.bmc.ConfigFileReader: reads a profile of an OCI
// configuration file (INI style, ~/.oci/config by default); settings missing from the profile are
// taken from its [DEFAULT] section.
package com.oracle.bmc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConfigFileReader {
    public static final String DEFAULT_FILE_PATH = "~/.oci/config";
    public static final String DEFAULT_PROFILE_NAME = "DEFAULT";

    private ConfigFileReader() {
    }

    /**
     * @param configurationFilePath the file; a leading ~ is the user's home
     * @param profile               the profile, null for DEFAULT
     * @throws IllegalStateException if the file holds no such profile
     */
    public static ConfigFile parse(String configurationFilePath, String profile) throws IOException {
        Path file = expand(configurationFilePath);
        Map<String, Map<String, String>> sections = new LinkedHashMap<>();
        Map<String, String> current = null;
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                current = sections.computeIfAbsent(trimmed.substring(1, trimmed.length() - 1).trim(), s -> new LinkedHashMap<>());
            } else if (current != null && trimmed.contains("=")) {
                int equals = trimmed.indexOf('=');
                current.put(trimmed.substring(0, equals).trim(), trimmed.substring(equals + 1).trim());
            }
        }
        String name = profile == null ? DEFAULT_PROFILE_NAME : profile;
        Map<String, String> settings = sections.get(name);
        if (settings == null) {
            throw new IllegalStateException("No profile named " + name + " exists in the configuration file " + file);
        }
        Map<String, String> defaults = sections.get(DEFAULT_PROFILE_NAME);
        return new ConfigFile(settings, defaults, file);
    }

    static Path expand(String path) {
        return path.startsWith("~") ? Paths.get(System.getProperty("user.home"), path.substring(1)) : Paths.get(path);
    }

    /** The settings of one profile. */
    public static final class ConfigFile {
        private final Map<String, String> settings;
        private final Map<String, String> defaults;
        private final Path file;

        private ConfigFile(Map<String, String> settings, Map<String, String> defaults, Path file) {
            this.settings = settings;
            this.defaults = defaults;
            this.file = file;
        }

        /** @return the profile's value, else the DEFAULT profile's, else null */
        public String get(String key) {
            String value = settings.get(key);
            if (value == null && defaults != null) {
                value = defaults.get(key);
            }
            return value;
        }

        /** @return the file the profile was read from */
        public Path getFile() {
            return file;
        }
    }
}
