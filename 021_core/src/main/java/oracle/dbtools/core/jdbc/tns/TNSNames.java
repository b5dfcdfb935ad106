/*
 * Parses tnsnames.ora content once into a lookup that never changes afterwards. Names keep their
 * spelling and file order, while lookups go through an upper-cased key, so "db1" finds an entry
 * written "DB1". Parse errors and invalid entries are dropped rather than reported.
 */
package oracle.dbtools.core.jdbc.tns;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.core.tns.OracleConfiguration;

/**
 * The net service names of a tnsnames.ora file. Names are looked up regardless of case.
 */
public final class TNSNames {

    private final Set<String> names;
    /**
     * Keyed by the upper-cased name and never exposed, so it stays as read() left it.
     */
    private final Map<String, TNSEntry> entries;

    private TNSNames(Set<String> names, Map<String, TNSEntry> entries) {
        this.names = Collections.unmodifiableSet(names);
        this.entries = entries;
    }

    /**
     * Reads tnsnames.ora content (UTF-8). Entries with syntax errors are left out; IFILE entries are
     * not followed.
     *
     * @param content the file content, not closed here
     */
    public static TNSNames read(InputStream content) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        Map<String, TNSEntry> entries = new LinkedHashMap<>();
        Reader reader = new InputStreamReader(content, StandardCharsets.UTF_8);
        // The error handler ignores every error, so a broken entry costs only itself, not the
        // whole file.
        OracleConfiguration.read(reader, error -> { }).forEach(entry -> {
            if (entry.isValid()) {
                String descriptor = entry.valueAsString(true);
                // One entry may carry several names, and each of them maps to the same descriptor.
                for (String name : entry.names()) {
                    // putIfAbsent keeps the first entry for a key, so with "Db1" followed by "DB1"
                    // only "Db1" and its descriptor remain, and the second spelling is not listed.
                    if (entries.putIfAbsent(key(name), new TNSEntry(name, descriptor)) == null) {
                        names.add(name);
                    }
                }
            }
        });
        return new TNSNames(names, entries);
    }

    private static String key(String name) {
        // Locale.ROOT keeps the key independent of the default locale's case rules.
        return name.toUpperCase(Locale.ROOT);
    }

    public boolean isEmpty() {
        return names.isEmpty();
    }

    /**
     * @return the net service names, in file order, as spelled in the file
     */
    public Set<String> nsNames() {
        return names;
    }

    /**
     * @return the entry of the name, or {@code null} when there is none
     */
    public TNSEntry getTNSEntry(String name) {
        // A null name returns null instead of reaching key(), where it would fail.
        return name == null ? null : entries.get(key(name));
    }
}
