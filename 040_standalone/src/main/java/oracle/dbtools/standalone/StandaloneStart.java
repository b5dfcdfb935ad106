/*
 * Turns global configuration plus command-line-style options into the Properties used to build the
 * standalone server, then starts that server and blocks until it stops. setup copies each
 * standalone setting under its legacy name, copies a few extra global keys, and copies Mongo
 * settings that differ from their defaults when Mongo is enabled. It then chooses between an HTTPS
 * and an HTTP port and lets explicit options override earlier values. start wraps the log, sink,
 * level, clock and context as injectable instances, builds the server from a Properties such as
 * setup's result, and joins it.
 */
package oracle.dbtools.standalone;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Starter support.
 */
public class StandaloneStart {

    private final Log log;

    private static final String DEFAULT_DOC_ROOT = "global/doc_root";

    public StandaloneStart (Log log) {
        this.log = log;
    }

    /**
     * Null values are skipped, so an absent option never overwrites a property written earlier;
     * other values are converted to text by PrimitiveTypes.string.
     */
    private <T> void configure(Properties props, String name, T value) {
        if (value != null) {
            props.setProperty(name, PrimitiveTypes.string(value));
        }
    }

    public Properties setup(SecureConfiguration globalSettings, Properties options) {
        // Derived from the "config" option; it stays null when there are no options or no config
        // entry.
        final String defaultDocRoot = options == null ? null : getDefaultDocRoot(options);
        final Properties props = new Properties();
        for (Map.Entry<String, ConfigurationSetting> setting : StandaloneSettings.settings().entrySet()) {
            final String name = setting.getKey();
            // The HTTPS port is left out here and decided below from the options and the global
            // settings.
            if (StandaloneSettings.HTTPS_PORT.equals(name)) continue;;
            // Values are stored under the legacy name, so "standalone.http.port" is written as
            // "jetty.port". Properties rejects a null key, so each setting reaching setProperty
            // needs a legacy mapping.
            final String legacyName = StandaloneSettings.legacySettingName(name);
            String defaultValue;
            // The document root default comes from the config directory, not from the setting's
            // declared default.
            if (StandaloneSettings.DOC_ROOT.equals(name)) {
                defaultValue = defaultDocRoot;
            } else {
                defaultValue = PrimitiveTypes.string(setting.getValue().defaultValue());
            }
            // A stored global value wins over the default. When both are null, nothing is written
            // for this setting.
            String value = globalSettings.get(name, defaultValue);
            if (value != null) {
                props.setProperty(legacyName, value);
                log.fine("props name="+name+" legacyName="+legacyName+" value="+value);
            }
        }
        // These two keys are copied under their own names, and only when they are set.
        String httpsHeaderCheck = globalSettings.get("security.httpsHeaderCheck");
        if (httpsHeaderCheck != null) {
            props.setProperty("security.httpsHeaderCheck", httpsHeaderCheck);
        }
        String traceHeaderName = globalSettings.get("request.traceHeaderName");
        if (traceHeaderName != null) {
            props.setProperty("request.traceHeaderName", traceHeaderName);
        }

        //Setting MongoDB configuration with Global Settings
        boolean mongoEnabled =  Boolean.parseBoolean(globalSettings.get("mongo.enabled") ) ||
        							( options != null && Boolean.parseBoolean(options.getProperty("mongo.enabled")) );
        // Mongo counts as enabled if either the global setting or the options say so.
        if (mongoEnabled) {
	        for (Map.Entry<String, ConfigurationSetting> setting : MongoSettings.settings().entrySet()) {
	        	final String name = setting.getKey();
	        	String defaultValue = PrimitiveTypes.string(setting.getValue().defaultValue());
	            String value = globalSettings.get(name, defaultValue);
	        	// Null or empty values are skipped entirely.
	        	if ( !NullOrEmpty.nullOrEmpty(value) ) {
	        		// The enabled flag is always written as "true", even when only the options
	        		// enabled Mongo.
	        		if ( name.equals("mongo.enabled") ) {
	            		props.setProperty(name, "true" );
	            		continue;
	        		}

	                // Check for timeout settings with unit and convert to long value

	        		if ( name.equals("mongo.idle.timeout") || name.equals("mongo.op.timeout") ) {
	            		// A timeout is written only when its text differs from the default and its
	            		// parsed length in milliseconds also differs. For example, "45s" against a
	            		// "30s" default is written as "45000".
	            		if (!value.equals(defaultValue)) {
	                         TimeDuration defaultValueTimeDur = TimeDuration.parse(defaultValue);
	                         long defaultValueMilliSec = defaultValueTimeDur.convertTo(TimeUnit.MILLISECONDS);

	                         TimeDuration valueTimeDur = TimeDuration.parse(value);
	                         long valueMilliSec = valueTimeDur.convertTo(TimeUnit.MILLISECONDS);

	                         if (valueMilliSec != defaultValueMilliSec) {
	                        	 props.setProperty(name, PrimitiveTypes.string(valueMilliSec ));
		                		 log.fine("mongo setting name="+name+" value millisec="+PrimitiveTypes.string(valueMilliSec));
	                        }
         	             }
	        		}
	        		else {
	        			// Propagate the setting only if its other than default value
                         if (!value.equals(defaultValue)) {
                        	 // Other Mongo settings are written as raw text, and only when they
                        	 // differ from their default.
                        	 props.setProperty(name, value );
	                         log.fine("mongo setting name="+name+" value="+value);
                         }
	        		}
	        	}
	        }
        }
        final String port = options == null ? null : options.getProperty("port");
        // Boolean.valueOf treats a missing "secure" option as false.
        final boolean secure = options == null ? false : Boolean.valueOf(options.getProperty("secure"));
        String httpsPort = null;
        // if the port is explicitly set through the options then
        // ignore the https port setting from the globals
        if (port != null) {
            // An explicit port together with "secure" means HTTPS on that port. Without "secure",
            // httpsPort stays null and the port is used for HTTP.
            if (secure) {
                httpsPort = port;
            }
        } else {
            // With no explicit port, HTTPS is used only if the global HTTPS port is set.
            httpsPort = globalSettings.get(StandaloneSettings.HTTPS_PORT);
        }
        // For example, port 8443 with secure gives jetty.secure.port=8443, while port 8080 alone
        // gives jetty.port=8080. With neither, jetty.port keeps the value the loop wrote, which
        // defaults to 8080.
        boolean useHttps = httpsPort != null;
        if (useHttps) {
            configure(props, "jetty.secure.port", httpsPort);
            configureForceHttpsPort(globalSettings, props);
        } else {
            configure(props, "jetty.port", port);
            // In HTTP mode, this makes sure no secure port is left in the result.
            props.remove("jetty.secure.port");
        }
        // Options are applied last, so they override values from the settings loop. The names used
        // match the keys that loop wrote, because those settings map to legacy names equal to
        // their own names, or to the "ssl." names used here.
        if (options != null) {
            final String certPath = options.getProperty("certificate");
            final String keyPath = options.getProperty("key");
            final String apexImagesPath = options.getProperty("apex-images");
            final String apexImagesContextPath = options.getProperty("apex-images-context-path");
            final String configOCID = options.getProperty("ocid");
            final String contextPath = options.getProperty("context-path");
            final String docRoot = options.getProperty("document-root");
            final String ipAddresses = options.getProperty("ip-addresses");

            configure(props, "ssl.cert", certPath);
            configure(props, "ssl.cert.key", keyPath);
            configure(props, StandaloneSettings.STATIC_PATH, apexImagesPath);
            configure(props, StandaloneSettings.STATIC_CONTEXT_PATH, apexImagesContextPath);
            configure(props, "ocid", configOCID);
            configure(props, StandaloneSettings.CONTEXT_PATH, contextPath);
            configure(props, StandaloneSettings.DOC_ROOT, docRoot);
            configure(props, StandaloneSettings.BIND_HOSTS, ipAddresses);
        }
        return props;
    }

    /**
     * Reached only in HTTPS mode; each key is copied only when it is present in the global
     * settings.
     */
    private void configureForceHttpsPort(SecureConfiguration globalSettings, Properties props) {
        String forceHttps = globalSettings.get("security.forceHTTPS");
        String networkHttpsForwardPort = globalSettings.get("network.https.forward.port");
        // optional
        if (networkHttpsForwardPort != null) {
            configure(props, "network.https.forward.port", networkHttpsForwardPort);
        }
        if (forceHttps != null) {
            configure(props, "security.forceHTTPS", forceHttps);
        }
    }

    /**
     * try-with-resources closes the server after join returns or an exception escapes; join blocks
     * while the server runs.
     */
    public void start(LogSink sink, Level level, SystemState system, ConfigurationContext configurationContext, Properties props) throws IOException {
        final Instances injectable = Instances.builder().set(Log.class, log).set(LogSink.class, sink).set(Level.class, level).set(Clock.class, system.clock()).set(ConfigurationContext.class, configurationContext).set(SystemState.class, system).build();
        StandaloneConfiguration serverConfiguration = StandaloneServer.newServer().log(log).requireConfiguration(true).injectableInstances(injectable).using(configurationContext, props).build();
        try (StandaloneServer server = serverConfiguration.start()) {
            server.join();
        } catch (PortInUseException e) {
            log.severe(e.getMessage());
            log.finest(e);
        } catch (StandaloneException e) {
            log.severe(e);
        }
    }

    /**
     * Resolves "global/doc_root" under the config directory, so config "/opt/conf" gives
     * "/opt/conf/global/doc_root", canonicalised when that path exists.
     */
    private String getDefaultDocRoot(Properties options) {
        final String config = options == null ? null : options.getProperty("config");
        if (config != null) {
            final Path configPath = Paths.get(config);
            return realPath(configPath.resolve(DEFAULT_DOC_ROOT)).toString();
        }
        return null;
    }

    /**
     * Path is required to be canonical.
     *
     * @param path the path
     *
     * @return the real path or the path itself if it does not exist (yet) or the real path is not available.
     */
    private Path realPath(Path path) {
        // A missing path or a failed toRealPath falls back to the path unchanged; the failure is
        // logged at fine.
        if (Files.exists(path)) {
            try {
                return path.toRealPath();
            } catch (IOException e) {
                // continue
                log.fine(e);
            }
        }

        return path;
    }

    public static Builder builder(Log log) {
        return new Builder(log);
    }

    /**
     * Only carries the log into the built StandaloneStart.
     */
    public static class Builder {

        private final Log log;

        Builder(Log log) {
            this.log = log;
        }

        public StandaloneStart build() {
            return new StandaloneStart(log);
        }
    }

}
