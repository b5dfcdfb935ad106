/*
 * Wraps a java.util.Properties that is read once and then only handed on through copies: modify()
 * gives a Builder over a copy, build() copies again, and asInputStream() writes the properties
 * back in .properties form. An instance therefore never changes after creation, and only the
 * serviceAlias key has typed access.
 */
package oracle.dbtools.core.jdbc.wallet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The {@code dbtools.properties} file of a wallet archive: settings a tool needs besides the
 * wallet itself, such as the net service name to connect to ({@code serviceAlias}).
 */
public final class DatabaseToolsProperties {

    static final String SERVICE_ALIAS = "serviceAlias";

    private final Properties properties;

    private DatabaseToolsProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Used when the archive has no dbtools.properties, so serviceAlias() returns null.
     */
    static DatabaseToolsProperties empty() {
        return new DatabaseToolsProperties(new Properties());
    }

    static DatabaseToolsProperties read(InputStream content) throws IOException {
        Properties properties = new Properties();
        // Properties.load on a byte stream decodes ISO 8859-1 with escapes, and does not close the
        // stream.
        properties.load(content);
        return new DatabaseToolsProperties(properties);
    }

    /**
     * @return the net service name to connect to, or {@code null}
     */
    public String serviceAlias() {
        return properties.getProperty(SERVICE_ALIAS);
    }

    /**
     * @return a builder starting from these properties
     */
    public Builder modify() {
        return new Builder(properties);
    }

    /**
     * @return the properties in {@code .properties} file form
     */
    public InputStream asInputStream() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Properties.store adds a date comment line even with a null comment, so two calls may
            // give different bytes.
            properties.store(bytes, null);
        } catch (IOException e) {
            // Wrapping as UncheckedIOException keeps IOException out of this method's signature.
            throw new UncheckedIOException(e);
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    public static final class Builder {
        /**
         * The builder's own copy, so setting values never touches the instance it came from.
         */
        private final Properties properties = new Properties();

        private Builder(Properties properties) {
            this.properties.putAll(properties);
        }

        /**
         * @param serviceAlias the net service name, {@code null} removes it
         */
        public Builder serviceAlias(String serviceAlias) {
            if (serviceAlias == null) {
                properties.remove(SERVICE_ALIAS);
            } else {
                properties.setProperty(SERVICE_ALIAS, serviceAlias);
            }
            return this;
        }

        public DatabaseToolsProperties build() {
            // Copied again so that later calls on this builder do not change a
            // DatabaseToolsProperties already built.
            Properties copy = new Properties();
            copy.putAll(properties);
            return new DatabaseToolsProperties(copy);
        }
    }
}
