package oracle.dbtools.standalone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Writes standalone properties to configuration file.
 */
public final class StandaloneProperties {

    /** Id strings for the legally defined properties. */
    private final Set<String> legalProperties;

    /**
     * Private, so the reflection in the constructor leaves it out of the legal keys. Keys without
     * this prefix, such as jetty.port and ssl.cert, are legal too.
     */
    private static final String _PREFIX = "standalone.";

    public static final String ACCESS_LOG = _PREFIX + "access.log";
    public static final String ACCESS_LOG_RETAIN_DAYS =  _PREFIX + "access.log.retainDays";
    public static final String CONTEXT_PATH = _PREFIX + "context.path";
    public static final String DOC_ROOT = _PREFIX + "doc.root";
    public static final String PORT = "jetty.port";
    public static final String BIND_HOSTS = _PREFIX + "binds";
    public static final String SCHEME_DO_NOT_PROMPT = _PREFIX + "scheme.do.not.prompt";
    public static final String SECURE_PORT = "jetty.secure.port";
    public static final String SSL_CERT = "ssl.cert";
    public static final String SSL_CERT_HOST = "ssl.host";
    public static final String SSL_CERT_KEY = "ssl.cert.key";
    public static final String ENABLE_SAN = _PREFIX + "https.san";
    public static final String STATIC_CONTEXT_PATH = _PREFIX + "static.context.path";
    public static final String CONFIG_OCID = "ocid";

    public static final String STATIC_DO_NOT_PROMPT = _PREFIX + "static.do.not.prompt";
    public static final String STATIC_PATH = _PREFIX + "static.path";
    public static final String STOP_TIMEOUT = _PREFIX + "stop.timeout";

    /**
     * Every public static final String field of this class becomes a legal property, so adding
     * such a constant is enough to let write keep that key.
     */
    private StandaloneProperties(Log log) {
        TreeSet<String> legalProperties = new TreeSet<>();

        // Filter the fields to include only constant strings
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            int mod = field.getModifiers();
            if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && Modifier.isFinal(mod) && String.class == field.getType()) {
                // Get the value of the property
                field.setAccessible(true);
                try {
                    Object value = field.get(null);
                    if (value != null) {
                        legalProperties.add(value.toString());
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    log.fine(e);
                }
            }
        }
        this.legalProperties = legalProperties;
    }

    /**
     * Load a properties file.
     * @param path the path to the properties file to read
     * @return the properties in the file
     * @throws IOException if the file cannot be read
     */
    public Properties read(Path path) throws IOException {
        Properties props = new SortedProperties();
        // A missing file gives empty properties rather than an error.
        if (Files.exists(path)) {
            try (InputStream in = Files.inputStream(path)) {
                props.load(in);
            }
        }
        return props;
    }

    /**
     * Write a properties file.
     * @param props the properties to write
     * @param path the path to the properties file to write
     * @throws IOException if an i/o error occurs writing the file
     */
    public void write(Properties props, Path path) throws IOException {
        // Keys already in the file stay writable even if they are not legal constants. Keys in
        // props outside both sets are dropped, and file keys absent from props are removed on
        // write.
        Properties existing = read(path);
        Set<String> filter = new HashSet<>(getLegalProperties());
        filter.addAll(existing.stringPropertyNames());
        Properties filtered = filter(props, filter);
        // The file is rewritten only when its content would change, so an unchanged config is not
        // touched.
        if (!existing.equals(filtered)) {
            try (OutputStream out = Files.outputStream(path)) {
                // With a null comment, store writes only its timestamp line before the entries.
                filtered.store(out, null);
            }
        }
    }

    Properties filter(Properties props, Set<String> legalProperties) {
        SortedProperties legal = new SortedProperties();
        for (String legalProperty: legalProperties) {
            // getProperty also consults the defaults of props, so default values are copied as
            // well.
            String value = props.getProperty(legalProperty);
            if (value != null) {
                legal.put(legalProperty, value);
            }
        }
        return legal;
    }

    /**
     * The set of properties that are legal in standalone.properties.
     * @return the legal properties
     */
    Set<String> getLegalProperties() {
        return legalProperties;
    }

    /**
     * The properties.
     * @return properties instance
     */
    public static StandaloneProperties instance() {
        return _INSTANCE;
    }

    /**
     * Built at class initialisation, with a fallback log, since no injected log exists yet.
     */
    private static final StandaloneProperties _INSTANCE = new StandaloneProperties(FallbackLog.log());
}
