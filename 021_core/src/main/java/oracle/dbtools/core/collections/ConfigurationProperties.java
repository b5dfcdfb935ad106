/*
 * An immutable map of text properties, sorted by key. Instances come only from a Builder, whose
 * build copies its TreeMap, or from the shared EMPTY when nothing is set. Changes go through
 * modify() or withProperty, which copy the current entries into a new builder and build a new
 * instance. read and write convert through java.util.Properties, and write emits the keys in
 * sorted order.
 */
package oracle.dbtools.core.collections;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * An immutable set of text properties, read from and written in {@code .properties} form. Keys are
 * kept in sorted order.
 */
public final class ConfigurationProperties extends AbstractMap<String, String> {

    /**
     * Shared empty instance: build returns it whenever the builder holds nothing, so empty() and a
     * copy with every property removed are the same object.
     */
    private static final ConfigurationProperties EMPTY = new ConfigurationProperties(new TreeMap<>());

    /**
     * Never changed after construction; entrySet and keySet hand out only unmodifiable views of
     * it.
     */
    private final TreeMap<String, String> properties;

    private ConfigurationProperties(TreeMap<String, String> properties) {
        this.properties = properties;
    }

    public static ConfigurationProperties empty() {
        return EMPTY;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Reads properties in {@code .properties} form.
     *
     * @param content the properties, not closed here
     */
    public static ConfigurationProperties read(InputStream content) throws IOException {
        Properties properties = new Properties();
        // Properties.load handles escapes, comments and continuation lines; when a key repeats,
        // its last value wins.
        properties.load(content);
        Builder builder = builder();
        // stringPropertyNames keeps only entries whose keys and values are strings, which is
        // everything load produces.
        properties.stringPropertyNames().forEach(name -> builder.set(name, properties.getProperty(name)));
        return builder.build();
    }

    /**
     * Writes the properties in {@code .properties} form.
     *
     * @param out where to write, not closed here
     */
    public void write(OutputStream out) throws IOException {
        // The override hands back a freshly sorted copy each time entrySet is asked for, and
        // relies on store taking its entries through entrySet to write them in key order.
        Properties properties = new Properties() {
            private static final long serialVersionUID = 1L;

            // written in key order
            @Override
            public Set<Entry<Object, Object>> entrySet() {
                TreeMap<Object, Object> sorted = new TreeMap<>();
                for (Entry<Object, Object> entry : super.entrySet()) {
                    sorted.put(entry.getKey(), entry.getValue());
                }
                return Collections.unmodifiableSet(sorted.entrySet());
            }
        };
        properties.putAll(this.properties);
        // A null comment adds no comment line of its own; store still writes its timestamp line
        // before the entries.
        properties.store(out, null);
    }

    /**
     * @return the value of the property, or {@code null}
     */
    public String getProperty(String name) {
        return properties.get(name);
    }

    /**
     * @return a copy with the property set to {@code value}, or removed when {@code value} is {@code null}
     */
    public ConfigurationProperties withProperty(String name, String value) {
        // Example: withProperty("a", null) on {a=1} returns the shared empty instance and leaves
        // the original holding a=1.
        return modify().set(name, value).build();
    }

    public Builder modify() {
        Builder builder = builder();
        // Copies into the builder's own map, so edits made through the builder never reach this
        // instance.
        builder.properties.putAll(properties);
        return builder;
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        // Wrapping the whole map means that even Entry.setValue on a returned entry fails, not
        // only removal.
        return Collections.unmodifiableMap(properties).entrySet();
    }

    @Override
    public Set<String> keySet() {
        return Collections.unmodifiableSet(properties.keySet());
    }

    @Override
    public boolean containsKey(Object key) {
        return properties.containsKey(key);
    }

    @Override
    public String get(Object key) {
        return properties.get(key);
    }

    public static final class Builder {
        /**
         * Working map that build copies, so the builder can go on being changed after build
         * without affecting what it built.
         */
        private final TreeMap<String, String> properties = new TreeMap<>();

        private Builder() {
        }

        /**
         * Sets the property; a {@code null} value removes it.
         */
        public Builder set(String name, String value) {
            // Null values are never stored, so a null from getProperty or get always means the key
            // is absent.
            if (value == null) {
                properties.remove(name);
            } else {
                properties.put(name, value);
            }
            return this;
        }

        /**
         * Same as {@link #set(String, String)}.
         */
        public Builder put(String name, String value) {
            return set(name, value);
        }

        public ConfigurationProperties build() {
            // Example: a builder holding {b=2, a=1} builds a new instance iterating a then b; an
            // empty builder gives EMPTY.
            return properties.isEmpty() ? EMPTY : new ConfigurationProperties(new TreeMap<>(properties));
        }
    }
}
