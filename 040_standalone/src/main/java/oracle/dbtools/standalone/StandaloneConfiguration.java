/*
 * Builds and starts an embedded Jetty server from a bundled jetty.xml. The XML properties are
 * seeded first from builder settings and then from system properties. The Builder gathers
 * properties, servlets, listeners, context attributes, injectables, a wallet and a jetty home
 * folder, and build() hands them to this class. start() creates HTTP and HTTPS connectors for each
 * bind host, registers redirect, application, document-root and static-resource contexts, and
 * appends shutdown and default handlers. It then wraps the whole tree in a statistics handler,
 * applies the Mongo and extra XML files and starts the server. Nested classes redirect plain
 * requests, accept authorized shutdown posts, honor at most one forwarded-proto header and reject
 * HTTP/1.0 requests without a Host header.
 */
package oracle.dbtools.standalone;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.DispatcherType;
import javax.servlet.Servlet;
import javax.servlet.ServletContextListener;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.common.credentials.Realm;
import oracle.dbtools.common.credentials.User;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.uri.ContextPaths;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.common.util.Selectors;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.entrypoint.WebApplicationEntryPoint;
import oracle.dbtools.entrypoint.WebApplicationRequestEntryPoint;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.websocket.WSApplicationEntryPoint;
import oracle.dbtools.websocket.WSEntryFilter;

import org.eclipse.jetty.alpn.server.ALPNServerConnectionFactory;
import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.websocket.javax.server.config.JavaxWebSocketServletContainerInitializer;
import org.eclipse.jetty.http.HttpException;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.http.HttpURI;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.http.UriCompliance;
import org.eclipse.jetty.http2.HTTP2Cipher;
import org.eclipse.jetty.http2.server.HTTP2CServerConnectionFactory;
import org.eclipse.jetty.http2.server.HTTP2ServerConnectionFactory;
import org.eclipse.jetty.security.AuthenticationState;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.CustomRequestLog;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.RequestLog;
import org.eclipse.jetty.server.RequestLogWriter;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.SymlinkAllowedResourceAliasChecker;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.util.URIUtil;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.eclipse.jetty.util.resource.URLResourceFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.xml.sax.SAXException;

/**
 * Fields are fixed at construction except sslContextFactory, which start() assigns through
 * setupServerConnector. Each call to start() creates a new Server from jetty.xml and registers
 * another JVM shutdown hook.
 */
public class StandaloneConfiguration {

    /**
     * The builder's map is used as is, not copied, so later changes on the same builder are
     * visible here. Every entry becomes an attribute of the main servlet context.
     */
    private final Map<String, Object> attributes;
    /**
     * Listener types are instantiated in this order when the main context is built, using their
     * no-argument constructors.
     */
    private final List<Class<? extends ServletContextListener>> contextListeners;
    /**
     * Already includes the wallet, when one was given, because the constructor merges it in.
     */
    private final Instances injectableInstances;
    /**
     * The builder's set is used as is. It is published to the main context only when it is not
     * null.
     */
    private final Set<Class<?>> injectableTypes;
    /**
     * May be null. Without it, start() keeps certificates in memory and skips the access log and
     * the extra configuration, and the document root falls back to forwarding.
     */
    private final Path jettyHome;
    private final Log log;
    /**
     * Shared with the builder. start() copies these into the XML properties before the system
     * properties, so a system property with the same name wins.
     */
    private final Map<String, String> props;
    private final Map<String, Class<? extends Servlet>> servlets;
    /**
     * Stays null until start() runs, and after it whenever no certificate could be obtained.
     */
    private SslContextFactory sslContextFactory;

    /**
     * Set to false as a context attribute on the main context when HTTPS is disabled.
     */
    public static final String VERIFY_SSL = "security.verifySSL";
    private static final String BASIC_PREFIX = "Basic ";
    private static final String CONFIG_DIR_PROP = "config.dir";
    private static final String CONFIG_URL_PROP = "config.url";
    private static final String CONFIG_SOURCE = "config.source";
    private static final String CONFIG_OCID = "ocid";
    private static final String OCI_PROFILE = "oci.profile";
    private static final String DEFAULT_CONTEXT_PATH = "/ords";
    private static final String DEFAULT_PROTOCOL = "http/1.1";
    /**
     * Relative to the configuration folder in the LEGACY state.
     */
    private static final String LEGACY_JETTY_HOME = "standalone/";
    /**
     * Relative to the configuration folder in the LOCAL state, or to the working directory in the
     * REMOTE and OCI states.
     */
    private static final String JETTY_HOME = "global/standalone/";
    private static final String JETTY_HOME_PROP = "jetty.home";
    /**
     * Only the value "true" is ever written, and requireConfiguration(false) removes the key
     * rather than storing false.
     */
    private static final String REQUIRE_CONFIGURATION = "config.required";

    private StandaloneConfiguration(Log log, Path jettyHome,
            Collection<Class<? extends ServletContextListener>> listeners,
            Map<String, Class<? extends Servlet>> servlets, Map<String, String> props, Map<String, Object> attributes,
            Set<Class<?>> injectableTypes, Instances injectableInstances, Wallet wallet) {
        super();

        this.log = log;
        // Listeners and servlets are copied so later builder edits cannot change them. Properties,
        // attributes and injectable types, below, are not copied.
        this.contextListeners = new ArrayList<>(listeners);
        this.servlets = new LinkedHashMap<>(servlets);
        this.jettyHome = jettyHome;
        this.props = props;
        this.attributes = attributes;
        this.injectableTypes = injectableTypes;

        // The wallet is added as an injectable instance. With no wallet the instances pass through
        // unchanged, possibly null. With a wallet and no instances, a new set holding only the
        // wallet is built. With both, the instances are copied through modify() with the Wallet
        // entry set, so an earlier Wallet entry is replaced.
        this.injectableInstances = wallet == null ? injectableInstances :
                injectableInstances == null ?
                        Instances.builder().set(Wallet.class, wallet).build() :
                        injectableInstances.modify().set(Wallet.class, wallet).build();
    }

    /**
     * Listeners and servlets are cleared first because a new Builder already holds the defaults,
     * and the saved lists already contain whatever was kept. Without the clear, the defaults would
     * appear twice. Attributes, injectable types, injectable instances and the wallet are not
     * carried over.
     */
    public Builder modify() {
        return new Builder().log(log).clearServletContextListeners().clearServlets().servlets(servlets)
                .servletContextListeners(contextListeners).jettyHome(jettyHome).properties(props);
    }

    /**
     * The order matters. Properties must be seeded before configure() builds the Server.
     * Connectors and the certificate come before the contexts, and the contexts come before the
     * shutdown and default handlers. The statistics wrapper, hook and extra XML come before
     * server.start(). A BindException is turned into a PortInUseException, and every other failure
     * into ERR_COULD_NOT_START.
     */
    public StandaloneServer start() throws StandaloneException, IOException {
        // Registers the exejar URL scheme with Jetty's resource factory so resources addressed
        // with that scheme can be turned into Resource objects.
        ResourceFactory.registerResourceFactory(EXECUTABLE_JAR_SCHEME, new URLResourceFactory());
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        // Children of a Handler.Sequence are tried in insertion order until one handles the
        // request. The contexts therefore come first, and the shutdown and default handlers are
        // appended later.
        Handler.Sequence handlers = new Handler.Sequence();
        handlers.addHandler(contexts);
        XmlConfiguration configuration = configuration(SERVER_CONF, contexts);
        // This is the live property map that configure() reads, so it has to be filled before
        // server(configuration) runs.
        final Map<String, String> props = configuration.getProperties();
        // Seed props with settings properties
        for (Object key : this.props.keySet()) {
            final String name = key.toString();
            final String value = this.props.get(name);
            props.put(name, value);
        }
        // Seed props with system properties
        Enumeration<?> ensysprop = System.getProperties().propertyNames();
        // System properties overwrite settings of the same name. For example, -Djetty.port=9090
        // beats a jetty.port setting of 8080.
        while (ensysprop.hasMoreElements()) {
            final String name = (String) ensysprop.nextElement();
            props.put(name, System.getProperty(name));
        }
        // Running the XML creates the Server and registers its objects, such as httpConfig and
        // sslHttpConfig, in the id map that later steps read.
        Server server = server(configuration);
        contexts.setServer(server);
        server.setHandler(handlers);
        Integer httpPort = httpPort(configuration);
        // An absent port, or one of zero or less, disables that protocol.
        final boolean httpEnabled = httpPort != null && httpPort > 0;
        Integer httpsPort = httpsPort(configuration);
        final boolean httpsEnabled = httpsPort != null && httpsPort > 0;
        // Sets the stop timeout now. The StandaloneServer is handed to the handler only after a
        // successful start, below.
        final ShutdownHandler shutdownHandler = setupGracefulShutdown(configuration, server);
        // With a jetty home, certificate() may read or write PEM files there and returns null when
        // neither HTTPS nor Mongo is enabled. Without one, a self-signed certificate is generated
        // in memory on every start.
        final PEMCertificate certificate = hasJettyHome() ? certificate(configuration, resource(jettyHome, contexts), contexts) :
                selfSignedCertificate(configuration);
        // Returns the URI of the last connector added, which is HTTPS when it is enabled.
        final URI serverUri = setupServerConnector(configuration, server, certificate);
        // The redirect context is added only when both ports are on, because it needs a secure
        // port to redirect to.
        if (httpEnabled && httpsEnabled) {
            boolean forceHttps = forceHttps(configuration);
            setupForwardHttpEndpoint(forceHttps, contexts);
        }
        // Returns the context path with a trailing slash, which is later resolved against the
        // server URI.
        String contextPath = setupHttpEndpoint(configuration, contexts);
        setupDocRoot(configuration, contexts);
        setupStaticResources(configuration, contexts);
        JettyDefaultHandler defaultHandler = setupDefaultHandler(configuration);
        
        // now add the shutdown and other handlers.
        handlers.addHandler(shutdownHandler);
        handlers.addHandler(defaultHandler);

        
        // The access log path is resolved against the jetty home, so it is configured only when
        // one exists.
        if (hasJettyHome()) {
            final String accessLog = props.get("standalone.access.log");
            if (accessLog != null) {
            	// setupAccessLog returns null when the log file cannot be set up, and then no
            	// request log is installed.
            	RequestLog requestLog=setupAccessLog(accessLog);
            	if (requestLog != null) {
            		server.setRequestLog(requestLog);
            	}
            }
        }
        
        // Wraps the whole existing handler tree, so it must come after setHandler(handlers) and
        // counts every request.
        StatisticsHandler statisticsHandler = new StatisticsHandler();
        Handler existing = server.getHandler();
        statisticsHandler.setHandler(existing);
        server.setHandler(statisticsHandler);
        
        // Registered before the start attempt, so the hook is in place even when start() later
        // fails.
        Runtime.getRuntime().addShutdownHook(new StandaloneShutdown(log, server));
        // Run after the main contexts so these XML files see the id map entries added above,
        // including sslContextFactory and the shared services map.
        setupMongoConfiguration(configuration, contexts);
        setupExtraConfiguration(configuration, contexts);
        try {
            URI base = serverUri == null ? null : serverUri.resolve(contextPath);
            server.start();
            StandaloneServer standaloneServer = new StandaloneServer(log, base, server);
            shutdownHandler.server(standaloneServer);
            return standaloneServer;
        } catch (IOException e) {
            // Jetty may report the bind failure directly or as the cause of the IOException, so
            // both are checked.
            if (e instanceof BindException || e.getCause() instanceof BindException) {
                // Stopping first releases any ports this server did bind, so the probe below
                // reports only ports held elsewhere.
                stop(server);
                // Takes each connector's port in turn and stops at the first one that is really in
                // use. For example, with 8080 free and 8443 busy the result is 8443. If none is
                // busy, the last connector's port remains, and -1 remains when there is no
                // ServerConnector.
                int portInUse = -1;
                for (Connector c : server.getConnectors()) {
                    if (c instanceof ServerConnector) {
                        ServerConnector sc = (ServerConnector) c;
                        portInUse = sc.getPort();
                        if (Sockets.isPortInUse(sc.getPort())) {
                            break;
                        }
                    }
                }
                throw new PortInUseException(portInUse, e instanceof BindException ? (BindException) e : (BindException)e.getCause());
            }
            throw couldNotStartServer(e);
        } catch (Exception e) {
            throw couldNotStartServer(e);
        }
    }

    /*
     * Adds the connector to the server with the details provided.
     * If bindHost = null, the connector's default host is used.
     */
    private String addConnector(Server server, String bindHost, String connectorName, int port, ConnectionFactory... factories) {
        // bindHost wins when given. Otherwise the connector's own host is used, and when that is
        // null the connector is left unbound to any host and "localhost" is returned only for
        // logging and the server URI.
        ServerConnector connector = new ServerConnector(server, factories);
        String host = bindHost == null ? connector.getHost() : bindHost;
        if (host == null) {
            host = "localhost";
        } else {
            //set even if localhost (default)
            connector.setHost(host);
        }
        
        connector.setPort(port);

        // Idle connections are closed after 30 seconds.
        connector.setIdleTimeout(30000);
        if (connectorName != null) {
            connector.setName(connectorName);
        }
        server.addConnector(connector);
        return host;
    }
    
    /**
     * Reads this.props, so the XML properties and system properties are not consulted. A missing
     * value gives the default. An unparsable one, such as "abc", logs a warning and also gives the
     * default.
     */
    private int getIntProp(String name, int defaultValue) {
    	try {
	    	String val = props.get(name);
	    	if (val == null) return defaultValue;
	    	return Integer.parseInt(val);
    	} catch (NumberFormatException e) {
    		log.warning(String.format("Cannot parse config value for option %s: %s", name, e.getMessage()));
    		return defaultValue;
    	}
    }
    
    /**
     * ALPN support is detected by constructing the factory, which throws IllegalStateException
     * when no ALPN processor is available.
     */
    private boolean alpnAvailable() {
        try {
            new ALPNServerConnectionFactory();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Checked in this order: none when neither HTTPS nor Mongo is on, then a configured
     * certificate and key pair, then a saved self-signed certificate that is still valid, then a
     * new self-signed certificate. An invalid saved certificate is regenerated and overwritten,
     * and a new one is written under the self-signed name in the jetty home.
     */
    private PEMCertificate certificate(XmlConfiguration configuration, Resource jettyHome, ContextHandlerCollection contexts) throws IOException {
        Integer httpsPort = httpsPort(configuration);
        final boolean httpsEnabled = httpsPort != null && httpsPort > 0;
        boolean mongoEnabled = Boolean.parseBoolean(props.get("mongo.enabled"));
        if (httpsEnabled || mongoEnabled) {
            String hostName = PrimitiveTypes.valueOf(configuration.getProperties().get("ssl.host"),String.class);
            // Paths are resolved against the jetty home. Absolute paths stay as given, and empty
            // or unset values give null.
            Resource tlsCertificate = resource(configuration, "ssl.cert", contexts);
            Resource tlsCertificateKey = resource(configuration, "ssl.cert.key", contexts);
            boolean providedCertificateAvailable = providedCertificateAvailable(tlsCertificate, tlsCertificateKey);
            if (providedCertificateAvailable) {
                PEMCertificate provided = PEMCertificate.read(tlsCertificate, tlsCertificateKey);
                return provided;
            }
            boolean selfSignedCertificateAvailable = PEMCertificate.exists(jettyHome, SELF_SIGNED_NAME);
            if (selfSignedCertificateAvailable) {
                PEMCertificate existing = PEMCertificate.read(jettyHome, SELF_SIGNED_NAME);
                try {
                    existing.checkValidity();
                    return existing;
                } catch (CertificateException e) {
                    PEMCertificate regenerated = selfSignedCertificate(configuration);
                    regenerated.write(jettyHome, SELF_SIGNED_NAME);
                    return regenerated;
                }
            } else {
                PEMCertificate generated = selfSignedCertificate(configuration);
                generated.write(jettyHome, SELF_SIGNED_NAME);
                return generated;
            }
        } else {
            return null;
        }
    }

    /**
     * Both resources absent means none was configured. Both present requires both to exist.
     * Exactly one present is a configuration error. For example, setting only ssl.cert raises
     * ERR_CERT_OR_KEY_NOT_PROVIDED.
     */
    private boolean providedCertificateAvailable(Resource tlsCertificate, Resource tlsCertificateKey) throws IOException {
        if (tlsCertificate == null && tlsCertificateKey == null) {
            return false;
        }
        if (tlsCertificate != null && tlsCertificateKey != null) {
            if (!tlsCertificate.exists()) {
                throw new StandaloneException("ERR_CERT_NOT_EXIST", null, tlsCertificate);
            }
            if (!tlsCertificateKey.exists()) {
                throw new StandaloneException("ERR_CERT_KEY_NOT_EXIST", null, tlsCertificateKey);
            }
            return true;
        } else {
            throw new StandaloneException("ERR_CERT_OR_KEY_NOT_PROVIDED", null);
        }
    }

    /**
     * The name has no leading slash, so Class.getResource looks it up beside this class in its
     * package.
     */
    private XmlConfiguration configuration(String resourcePath, ContextHandlerCollection contexts) throws IOException {
        try {
            URL urlResources = getClass().getResource(resourcePath);
            Resource resource = ResourceFactory.of(contexts).newResource(urlResources);
            return new XmlConfiguration(resource);
        } catch (SAXException e) {
            throw new IOException(e);
        }
    }

    private StandaloneException couldNotStartServer(Exception e) {
        return new StandaloneException("ERR_COULD_NOT_START", e, e.getMessage());
    }

    /**
     * An explicit true for security.forceHTTPS decides at once. Otherwise the result is true only
     * when the forward port is exactly 443. For example, 8443 gives false.
     */
    private boolean forceHttps(XmlConfiguration configuration) {
        Boolean forceHttps = PrimitiveTypes.valueOf(configuration.getProperties().get(FORCE_HTTPS), Boolean.class);
        if (forceHttps != null && Boolean.FALSE != forceHttps) {
            return forceHttps;
        }
        //redirect to https via port set to 443
        Integer httpsForwardPort = PrimitiveTypes.valueOf(configuration.getProperties().get(HTTPS_FORWARD_PROPERTY), Integer.class);
        return (httpsForwardPort != null && 443 == httpsForwardPort);
    }
    
    private boolean hasJettyHome() {
        return jettyHome != null;
    }

    /**
     * Uses the object created under the id httpConfig in jetty.xml. A secure port of 0 or more
     * sets the secure scheme and port, which ForwardHandler later reads.
     */
    private HttpConfiguration httpConfiguration(XmlConfiguration configuration) {
        HttpConfiguration httpConfiguration = (HttpConfiguration)configuration.getIdMap().get("httpConfig");
        Integer httpsPort = httpsPort(configuration);
        // httpsPort is an Integer that is >-1 when a valid httpsPort is set
        if (httpsPort != null && httpsPort > -1) {
            httpConfiguration.setSecureScheme("https");
            httpConfiguration.setSecurePort(httpsPort);
        }

        setUriCompliance(httpConfiguration);
        return httpConfiguration;
    }
    private HttpConfiguration httpsConfiguration(XmlConfiguration configuration) {
        // Its customizers are copied onto the plain configuration in setupServerConnector. The
        // connectors themselves use the plain configuration.
        HttpConfiguration httpsConfiguration = (HttpConfiguration)configuration.getIdMap().get("sslHttpConfig");

        setUriCompliance(httpsConfiguration);

        return httpsConfiguration;
    }

    /**
     * Applied to both the plain and the secure configuration so the same encoded paths are
     * accepted on either connector.
     */
    private void setUriCompliance(HttpConfiguration httpConfiguration) {
        // do not throw exceptions with %2F (/) AND %5C (\) in paths
        // overriding to escape (/) which is set as a HttpCompliance violation by default.
        httpConfiguration.setUriCompliance(UriCompliance.DEFAULT.with("ORDS_URI_COMPLIANCE", UriCompliance.Violation.ILLEGAL_PATH_CHARACTERS, UriCompliance.Violation.AMBIGUOUS_PATH_SEPARATOR,
                UriCompliance.Violation.AMBIGUOUS_PATH_ENCODING));
    }

    private Integer httpPort(XmlConfiguration configuration) {
        // Read from the seeded XML properties, so a system property can override the setting. Null
        // when unset.
        return PrimitiveTypes.valueOf(configuration.getProperties().get("jetty.port"), Integer.class);
    }

    private Integer httpsPort(XmlConfiguration configuration) {
        return PrimitiveTypes.valueOf(configuration.getProperties().get("jetty.secure.port"), Integer.class);
    }

    private boolean isHttpsEnabled(XmlConfiguration conf) {
        Integer httpsPort = httpsPort(conf);
        final boolean isSSLEnabled = httpsPort != null && httpsPort > 0;
        return isSSLEnabled;
    }

    /**
     * Defaults to false when standalone.https.san is unset.
     */
    private boolean isSANEnabled(XmlConfiguration configuration) {
        Boolean isEnabled = PrimitiveTypes.valueOf(configuration.getProperties().get("standalone.https.san"), Boolean.class); 
        return isEnabled != null ? isEnabled : false;
    }

    /**
     * Requires a jetty home, since the value is resolved against it. It is reached only from
     * certificate(), which start() calls only when a jetty home exists.
     */
    private Resource resource(XmlConfiguration config, String property, ContextHandlerCollection contexts) {
        String text = config.getProperties().get(property);
        if (NullOrEmpty.nullOrEmpty(text)) {
            return null;
        }
        Path file = jettyHome.resolve(text);
        return resource(file, contexts);
    }

    /**
     * The host defaults to localhost. With SAN enabled, a certificate is produced only when a
     * jetty home exists, and null is returned otherwise. A null certificate later leaves
     * sslContextFactory null.
     */
    private PEMCertificate selfSignedCertificate(XmlConfiguration configuration) throws StandaloneException, IOException {
    	
        String hostName = PrimitiveTypes.valueOf(configuration.getProperties().get("ssl.host"),String.class);
        if (hostName == null) {
            hostName = "localhost";
        }
    	if (isSANEnabled(configuration)) {
    		if (hasJettyHome()) {
    			return PEMCertificateSAN.selfSigned(hostName, SELF_SIGNED_CERT_DURATION, jettyHome, log);
    		}
    		return null;
    	} 
    	return PEMCertificate.selfSigned(hostName, SELF_SIGNED_CERT_DURATION);
    }

    /**
     * Executing the XML returns the root object it declares, which is cast to Server. Any failure
     * becomes ERR_COULD_NOT_START.
     */
    private Server server(XmlConfiguration configuration) throws StandaloneException {
        try {
            return (Server) configuration.configure();
        } catch (Exception e) {
            throw couldNotStartServer(e);
        }
    }

    /**
     * A value without the yyyy_mm_dd marker is treated as a folder. For example, "logs" becomes
     * <jetty home>/logs/ords_yyyy_mm_dd.log, and the writer fills the marker with the date of each
     * rolled file. The folder is created when it is missing. On IOException a severe message is
     * logged and null is returned.
     */
    private RequestLog setupAccessLog(String accessLog) {
        CustomRequestLog log = null;
        try {
            if (!accessLog.contains("yyyy_mm_dd")) {
                accessLog += "/ords_yyyy_mm_dd.log";
            }
            Path accessFile = jettyHome.resolve(accessLog);
            Files.mkdirs(accessFile.getParent());
            RequestLogWriter logWriter = new RequestLogWriter(accessFile.toString());
            // The retention comes from standalone.access.log.retainDays in the settings, and 90
            // days is used otherwise.
            logWriter.setRetainDays(getIntProp("standalone.access.log.retainDays", DEFAULT_ACCESS_LOG_RETAIN_DAYS));
            logWriter.setAppend(true);
            logWriter.setTimeZone("GMT");
            // The doubled percent signs survive String.format as single ones, and %s inserts the
            // trace header name, which is Request-Id unless request.traceHeaderName is set.
            String logFormat = String.format("%%{client}a %%u %%t \"%%r\" %%s %%{CLF}O \"%%{Referer}i\" \"%%{User-Agent}i\" %%{ms}T %%{Host}i %%{%s}i %%{APEX_APP_ID}to", this.props.getOrDefault("request.traceHeaderName", "Request-Id"));
            log = new CustomRequestLog(logWriter, logFormat);				
        } catch (IOException e) {
            this.log.severe("Could not write to access log specified:" + accessLog + ":" + e.getMessage());
        }
        return (RequestLog) log;
    }    

    /**
     * The static context path is passed only when a static resources path is also set, and null is
     * passed otherwise.
     */
    private JettyDefaultHandler setupDefaultHandler(XmlConfiguration conf) {
        
        Map<String, String> props = conf.getProperties();
        String contextPath = props.get("standalone.context.path");
        String staticResourcesPath = props.get("standalone.static.path");
        String staticContextPath = props.get("standalone.static.context.path");
        return new JettyDefaultHandler(contextPath, staticResourcesPath == null?null:staticContextPath);

    }

   
    /**
     * Serving from the document root needs a jetty home, the standalone.doc.root property, and a
     * folder that exists and is readable. In every other case a root context that forwards to the
     * application context path is installed instead.
     */
    private void setupDocRoot(XmlConfiguration conf, ContextHandlerCollection contexts) {
        Boolean docRootConfigured = false;
        if (hasJettyHome()) {
            Map<String, String> props = conf.getProperties();
            final boolean isSSLEnabled = isHttpsEnabled(conf);
            String docRootPath = props.get("standalone.doc.root");
            if (docRootPath != null) {
                Path docRootFile = jettyHome.resolve(docRootPath);
                if (Files.exists(docRootFile)) {
                    if (java.nio.file.Files.isReadable(docRootFile)) {
                        Path realPath = docRootFile;
                        // Resolves symbolic links so the base resource is the real folder. If that
                        // fails, the unresolved path is kept and a warning is logged.
                        try { realPath = docRootFile.toRealPath();} catch (Exception e){
                            log.warning(String.format("Cannot find the real document root path of %s", docRootFile)); 
                        }
                        ResourceHandler docRoot = new HTMLResourceHandler(realPath.toUri().toASCIIString());
                        docRoot.setDirAllowed(false);
                        docRoot.setWelcomeFiles(new String[]{"index.html", "index.htm"});
                        docRoot.setMimeTypes(MimeTypes.jettyMimeTypes());
                        docRoot.setEtags(true);
                        ((HTMLResourceHandler)    docRoot).setORDSContextPath(conf.getProperties().get("standalone.context.path"));
                        ContextHandler docRootContext = new ContextHandler();
                        docRootContext.setContextPath("/");
                        docRootContext.setHandler(docRoot);
                        // With HTTPS on, "@Secured" restricts this context to the connector named
                        // Secured, so plain HTTP requests do not reach it.
                        if (isSSLEnabled) {
                            docRootContext.setVirtualHosts(List.of("@" + SECURE_CONNECTOR_NAME));
                        }
                        // Permits files reached through symbolic links under the document root,
                        // which Jetty's alias checks would otherwise refuse.
                        docRootContext.addAliasCheck(new SymlinkAllowedResourceAliasChecker(docRootContext, docRoot.getBaseResource()));
                        contexts.addHandler(docRootContext);
                        docRootConfigured = true;
                        log.info("The document root is serving static resources located in: " + docRootPath);
                    } else {
                        log.warning("Disabling document root because the specified folder is not readable: " + docRootPath);
                    }
                } else {
                    log.info("Disabling document root because the specified folder does not exist: " + docRootPath);
                }
            }
        }
        if (!docRootConfigured) {
            String contextPath = conf.getProperties().get("standalone.context.path");
            ContextHandler defaultDocRootContext = new ContextHandler();
            defaultDocRootContext.setContextPath("/");
            defaultDocRootContext.setHandler(new DefaultForwardHandler(contextPath, this.log));
            contexts.addHandler(defaultDocRootContext);
            log.info("Default forwarding from / to contextRoot configured.");
        }
    }

    /**
     * Each .xml child of the jetty home's etc folder is applied in the order the directory listing
     * returns. Every file receives the main configuration's ids and properties, not those of
     * earlier files, because last is never reassigned. The first failure aborts start with
     * ERR_BAD_JETTY_CONFIG naming the file.
     */
    private void setupExtraConfiguration(XmlConfiguration configuration, ContextHandlerCollection contexts) throws IOException, StandaloneException {
        if (hasJettyHome()) {
            Resource extraConf = resource(jettyHome.resolve(EXTRA_CONFIGURATION), contexts);
            if (extraConf.exists() && extraConf.isDirectory()) {
                XmlConfiguration last = configuration;
                for (Resource child : new ResourceChildren(extraConf, XML_FILES)) {
                    try {
                        configure(new XmlConfiguration(child), last);
                        log.fine("Read: " + child.getName());
                    } catch (Throwable t) {
                        throw new StandaloneException("ERR_BAD_JETTY_CONFIG", t, child.getName());
                    }
                }
            } else {
                log.fine("No extra configuration detected in: " + extraConf);
            }
        }
    }

    /**
     * mongo.tls defaults to on, and only the exact text "false" turns it off. For example, "FALSE"
     * keeps TLS. When TLS is off, the XML properties are switched to plain MONGO, and a warning is
     * logged.
     */
    private void setupMongoConfiguration(XmlConfiguration configuration, ContextHandlerCollection contexts) throws IOException {
        boolean mongoEnabled = Boolean.parseBoolean(this.props.get("mongo.enabled"));
        String mongoTlsStr = this.props.get("mongo.tls");
        boolean mongoTls = mongoTlsStr != null ? !"false".equals(mongoTlsStr) : true;
        if (mongoEnabled) { 
            Map<String, String> props = configuration.getProperties();
            if (!mongoTls) {
                props.put("mongo.ssl", "false");
                props.put("mongo.sni", "false");
                props.put("mongo.protocol.default", "MONGO");
                log.warning(StandaloneMessages.from("MONGO_TLS_WARNING").toString());
            }
            // verify/set access log location path 
            Path mongoAccessLog = getMongoAccessLog();
            if (mongoAccessLog != null) {
                props.put("mongo.access.log",mongoAccessLog.toString());
                log.info(StandaloneMessages.format("MONGO_ACCESS_LOG_LOCATION", mongoAccessLog.toString()));
            }
            try {
                // mongo.xml is applied with the main ids and properties, so it can refer to the
                // main objects, and the connector it declares under mongoConnector is then handed
                // on. Any failure becomes ERR_BAD_JETTY_CONFIG naming mongo.xml.
                XmlConfiguration mongoConfiguration = configuration(MONGO_CONF, contexts);
                configure(mongoConfiguration, configuration);
                MongoServerConnector.create(log, (ServerConnector) mongoConfiguration.getIdMap().get("mongoConnector"));
            }  catch (Throwable t) {
                throw new StandaloneException("ERR_BAD_JETTY_CONFIG", t, MONGO_CONF);
            }
        }
    }

    /**
     * A relative value is resolved against the jetty home when there is one. An existing path must
     * be a writable folder, and a missing one is created. For example, "logs" gives <jetty
     * home>/logs/mongo-access.log. Returns null when the property is unset or empty.
     */
    private Path getMongoAccessLog() throws IOException {
        
        String accessLogFldr = props.get("mongo.access.log");
        if (!NullOrEmpty.nullOrEmpty(accessLogFldr)) {
            Path accessLogPath = hasJettyHome()? jettyHome.resolve(accessLogFldr) :  Paths.get(accessLogFldr);
            if (Files.exists(accessLogPath)) {
                if (!Files.isDirectory(accessLogPath)) {
                    throw new StandaloneException("ERR_ACCESS_LOG_FOLDER_INVALID", null, "mongo.access.log", accessLogPath.toString());
                } 
                else if (!java.nio.file.Files.isWritable(accessLogPath)) {                                       
                    throw new StandaloneException("ERR_ACCESS_LOG_FOLDER_NOT_WRITABLE", null, "mongo.access.log", accessLogPath.toString());
                }
            } else {
                Files.mkdirs(accessLogPath);
            }
            final String accessLogName = "mongo-access.log";
            Path fullAccessLogPath = accessLogPath.resolve(accessLogName);
            return  fullAccessLogPath;
        } 
        return null;
    }

    /**
     * Copies the parent's ids and properties before running, so the XML can refer to objects such
     * as the Server by id. Entries with the same key in config are overwritten by the parent's.
     */
    private void configure(XmlConfiguration config, XmlConfiguration context) throws Exception {
        config.getIdMap().putAll(context.getIdMap());
        config.getProperties().putAll(context.getProperties());
        config.configure();
    }

    /**
     * Mounted at the root path so any plain request not claimed by a more specific context can be
     * redirected or refused.
     */
    private void setupForwardHttpEndpoint(boolean forceHttps, ContextHandlerCollection contexts) {
        ContextHandler redirectHandler = new ContextHandler();
        redirectHandler.setContextPath("/");
        redirectHandler.setHandler(new ForwardHandler(forceHttps));
        contexts.addHandler(redirectHandler);
    }

    private ShutdownHandler setupGracefulShutdown(XmlConfiguration configuration, Server server) {
        // Defaults to 10 seconds. The value is converted to milliseconds for Jetty's graceful
        // stop.
        TimeDuration stopTimeout = TimeDuration.parse(configuration.getProperties().getOrDefault("standalone.stop.timeout", "10s"));
        server.setStopTimeout(stopTimeout.convertTo(TimeUnit.MILLISECONDS));
        // Resolves to a credentials file beside the jetty home folder. For example,
        // /conf/global/standalone gives /conf/global/credentials. Null without a jetty home, and
        // then only role-based authorization can succeed.
        Path credentials = hasJettyHome()? jettyHome.resolve("../credentials").normalize() : null;
        ShutdownHandler shutdownHandler = new ShutdownHandler(log, credentials);
        return shutdownHandler;
    }

    /* Sets up the websocket endpoint under /ows/ */
    private void setupWSEndpoint(ContextHandlerCollection contexts) {
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        final String websocketContextPath = "/ows/";
        context.setContextPath(websocketContextPath);
        EnumSet<DispatcherType> filterDispatcherType = EnumSet.of(DispatcherType.REQUEST);
        context.addFilter(WSEntryFilter.class, "/baas-realtime/*", filterDispatcherType);
        JavaxWebSocketServletContainerInitializer.configure(context, null);
        context.addEventListener(instantiate(WSApplicationEntryPoint.class, ServletContextListener.class));
        contexts.addHandler(context);
    }
    
    private String setupHttpEndpoint(XmlConfiguration conf, ContextHandlerCollection contexts) {
        final boolean isSSLEnabled = isHttpsEnabled(conf);
        final boolean forceHttps = forceHttps(conf);
        Map<String, String> props = conf.getProperties();
        String contextPath = props.get("standalone.context.path");

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        
        if (!isSSLEnabled) {
            context.setAttribute(VERIFY_SSL, false);
        } else {
            if (forceHttps) {
                context.setInitParameter(FORCE_HTTPS, Boolean.TRUE.toString());
            }
            context.setVirtualHosts(new String[]{"@" + VIRTUAL_HOST_NAME});
        }

        String configUrl = props.get(CONFIG_URL_PROP);
        // config.url takes precedence. config.dir is passed only when no URL is set.
        if (configUrl == null) {
            String configDir = props.get(CONFIG_DIR_PROP);
            if (configDir != null) {
                context.setInitParameter("config.dir", configDir);
            }
        } else {
            context.setInitParameter("config.url", configUrl);
        }
        String configSource = props.get(CONFIG_SOURCE);
        if (configSource != null) {
            context.setInitParameter(CONFIG_SOURCE, configSource);
        }
        String ociProfile = props.get(OCI_PROFILE);
        if (ociProfile != null) {
            context.setInitParameter(OCI_PROFILE, ociProfile);
        }
        String configOCID = props.get(CONFIG_OCID);
        if (configOCID != null) {
            context.setInitParameter(CONFIG_OCID, configOCID);
        }
        // Attributes and injectables are set before listeners are added, so listeners can read
        // them when the context initializes.
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            context.setAttribute(name, value);
        }
        Iterable<Class<?>> injectableTypes = this.injectableTypes;
        if (injectableTypes != null) {
            context.setAttribute("application.context.injectable.services", injectableTypes);
        }
        if (injectableInstances != null) {
            context.setAttribute("application.context.injectable.instances", injectableInstances);
        }
        for (Class<? extends ServletContextListener> type : contextListeners) {
            // A listener that cannot be instantiated stops start() with an unrecoverable
            // exception.
            ServletContextListener listener = instantiate(type, ServletContextListener.class);
            context.addEventListener(listener);
        }
        //OWS server
        JavaxWebSocketServletContainerInitializer.configure(context, null);
        for (Map.Entry<String, Class<? extends Servlet>> servlet : servlets.entrySet()) {
            context.addServlet(servlet.getValue(), servlet.getKey());
        }
        // The same map object is published as a context attribute and in the XML id map, so
        // entries added by the Mongo or extra XML files later in start() are visible to the
        // application.
        HashMap<?, ?> services = new HashMap<>();
        context.setAttribute(EXT_SERVICE_MAP, services);

        // the same services map is also made available to the Jetty XML configuration
        conf.getIdMap().put(EXT_SERVICE_MAP, services);

        context.setContextPath(contextPath);
        // The application's classes are loaded through the caller's context class loader rather
        // than a separate webapp loader.
        context.setClassLoader(Thread.currentThread().getContextClassLoader());

        contexts.addHandler(context);
        return contextPath.equals("/")?"/":contextPath +"/";
    }

    private URI setupServerConnector(XmlConfiguration configuration, Server server, PEMCertificate certificate) {

        URI serverURI = null;
        Map<String, String> properties = configuration.getProperties();
        Integer httpsPort = PrimitiveTypes.valueOf(properties.get("jetty.secure.port"), Integer.class);
        Integer httpPort = httpPort(configuration);
        HttpConfiguration config = httpConfiguration(configuration);
        // Published under sslContextFactory so the Mongo and extra XML files can reuse the same
        // TLS setup.
        sslContextFactory = setupSslContextFactory(certificate);
        configuration.getIdMap().put("sslContextFactory",sslContextFactory);
        final boolean httpEnabled = httpPort != null && httpPort > 0;
        final boolean httpsEnabled = httpsPort != null && httpsPort > 0;
        final boolean alpnEnabled = httpsEnabled && alpnAvailable();
        final HttpConnectionFactory http1 = httpEnabled ? new HttpConnectionFactory(config): null;
        final HTTP2CServerConnectionFactory h2c = httpEnabled ? new HTTP2CServerConnectionFactory(config) : null;
        final ALPNServerConnectionFactory alpn = alpnEnabled ? new ALPNServerConnectionFactory() : null;
        final HTTP2ServerConnectionFactory h2 = alpnEnabled ? new HTTP2ServerConnectionFactory(config) : null;
        
        // Both connector types use the plain configuration, so the customizers declared on
        // sslHttpConfig are copied onto it first. The proxy and host customizers are added after
        // them.
        if (httpsEnabled) {
            HttpConfiguration httpsConfig = httpsConfiguration(configuration);
            //need to add the customizers added directly to the httpConfig first because we basically replace the customizers
            for (HttpConfiguration.Customizer customizer : httpsConfig.getCustomizers()) {
                config.addCustomizer(customizer);
            }
        }
        //now add the remaining customizers
        config.addCustomizer(new ProxyCustomizer(properties));
        config.addCustomizer(new HostVerifier());
        // Orders the cipher suites so that ones acceptable for HTTP/2 come first, and makes the
        // server's order win over the client's.
        if (alpnEnabled) {
            sslContextFactory.setCipherComparator(HTTP2Cipher.COMPARATOR);
            sslContextFactory.setUseCipherSuitesOrder(true);
        }
        // The TLS factory names the protocol that follows it: the ALPN protocol when ALPN is used,
        // and http/1.1 otherwise.
        final SslConnectionFactory ssl = alpnEnabled ?
                new SslConnectionFactory((SslContextFactory.Server) sslContextFactory, alpn.getProtocol()) :
                httpsEnabled ? new SslConnectionFactory((SslContextFactory.Server) sslContextFactory, DEFAULT_PROTOCOL) : null;
        // Without standalone.binds the single null entry makes one pass that uses the connector's
        // default host.
        final String[] bindHosts = properties.containsKey("standalone.binds") ? Text.commaDelimited(properties.get("standalone.binds")) : new String[] {null};
        try {
            for (String bindHost : bindHosts) {
                if (httpEnabled) {
                    String host = addConnector(server, bindHost, null, httpPort, http1, h2c);
                    serverURI = new URI("http", null, host, httpPort, null, null, null);
                    log.info("HTTP and HTTP/2 cleartext listening on host: " + host + " port: " + httpPort);
                }
                if (httpsEnabled) {
                    String host = "localhost";
                    // Reuses the plain HTTP/1.1 factory when HTTP is on. Otherwise a new one is
                    // made from the same configuration.
                    HttpConnectionFactory http = httpEnabled ? http1 : new HttpConnectionFactory(config);
                    if (alpnEnabled) {
                        host = addConnector(server, bindHost, SECURE_CONNECTOR_NAME, httpsPort, ssl, alpn, h2, http);
                        log.info("HTTPS and HTTPS/2 listening on host: " + host + " port: " + httpsPort);
                    } else {
                        host = addConnector(server, bindHost, SECURE_CONNECTOR_NAME, httpsPort, ssl, http);
                        log.info("HTTPS listening on host: " + host + " port: " + httpsPort);
                    }
                    serverURI = new URI("https", null, host, httpsPort, null, null, null);
                }
            }
            return serverURI;
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null without a certificate. The exclusion patterns are regular expressions, and they
     * remove DHE suites and ECDHE_RSA CBC-SHA suites. SSL and TLS 1.0 and 1.1 are also excluded,
     * renegotiation is refused, and HTTPS endpoint identification is enabled.
     */
    private SslContextFactory setupSslContextFactory(PEMCertificate certificate) {
        if (certificate == null) {
            return null;
        }
        SslContextFactory sslContextFactory = new SslContextFactory.Server();
        certificate.configure(sslContextFactory);
        sslContextFactory.addExcludeCipherSuites(new String[] {"^TLS_DHE_.*$", "^SSL_DHE_.*$"});
        sslContextFactory.addExcludeCipherSuites(new String[] {"^TLS_ECDHE_RSA_WITH_AES_.*_CBC_SHA.*$"});
        sslContextFactory.addExcludeProtocols(new String[] {"SSLv3", "SSLv2Hello", "SSLv2", "SSL", "TLSv1", "TLSv1.1"});
        sslContextFactory.setRenegotiationAllowed(false);
        sslContextFactory.setEndpointIdentificationAlgorithm("HTTPS");
        return sslContextFactory;
    }

    /**
     * Both standalone.static.path and standalone.static.context.path must be set. They are read
     * from this.props, so system properties do not change them here. When the real path cannot be
     * resolved, the plain path is used and a warning is logged.
     */
    private void setupStaticResources(XmlConfiguration conf, ContextHandlerCollection contexts) {
    	final boolean isSSLEnabled = isHttpsEnabled(conf);
        String staticResourcesPath = props.get("standalone.static.path");
        String staticContextPath = props.get("standalone.static.context.path");
        if (staticContextPath != null && staticResourcesPath != null) {
            File file = Files.file(staticResourcesPath);
            Path realPath = file.toPath();
            try { realPath = file.toPath().toRealPath();} catch (Exception e){
                log.warning(String.format("Cannot find the real static path of %s", staticResourcesPath)); 
            }
            Resource fileResource = resource(realPath, contexts);
            ResourceHandler staticFiles = new StaticResourcesHandler(fileResource);
            ContextHandler staticFilesContext = new ContextHandler();
            staticFilesContext.setContextPath(staticContextPath);
            // With HTTPS on, this context is reachable only through the connector named Secured.
            if (isSSLEnabled) {
            	staticFilesContext.setVirtualHosts(List.of("@" + SECURE_CONNECTOR_NAME));
            }
            staticFilesContext.setHandler(staticFiles);
            staticFilesContext.addAliasCheck(new SymlinkAllowedResourceAliasChecker(staticFilesContext, staticFiles.getBaseResource()));
            contexts.addHandler(staticFilesContext);
        }
    }

    /**
     * Stops only a server that is neither stopped nor failed, and destroys it only once it is
     * stopped. Any error is logged rather than thrown.
     */
    private void stop(Server server) {
        if (server == null) {
            return;
        }
        try {
            if (!server.isStopped() && !server.isFailed()) {
                server.stop();
            }
            if (server.isStopped()) {
                server.destroy();
            }
        } catch (Throwable t) {
            log.warning(t);
        }
    }
    
    /**
     * Distinguishes between possible errors when trying to bind to specified socket address.
     */
    private StandaloneException throwBindException(boolean httpsEnabled, Integer httpsPort, Integer httpPort, String httpHost, BindException e) {
        // Starts from the HTTPS port when HTTPS is enabled and switches to the HTTP port when that
        // port is not in use on the host. A null host resolves to the loopback address, as
        // InetAddress.getByName does, and a host that cannot be resolved yields
        // InvalidHostException.
        int portInUse = httpsEnabled ? httpsPort : httpPort;
        InetAddress inetAddress; 

        try {
            inetAddress = InetAddress.getByName(httpHost);
        } catch (UnknownHostException ihe) {
            return new InvalidHostException(httpHost, ihe);
        }

        if (!Sockets.isPortInUse(portInUse, inetAddress)) {
            if (httpPort != null) {
                portInUse = httpPort;
            }
        }

        if (httpHost == null) {
            return new PortInUseException(portInUse, e);
        } else {
            return new PortInUseException(portInUse, httpHost, e);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Default listeners placed into every new Builder.
     */
    private static final List<Class<? extends ServletContextListener>> SC_LISTENER =
            Immutables.lists().list(WebApplicationEntryPoint.class, WSApplicationEntryPoint.class);

    /**
     * Uses the declared no-argument constructor. Any failure, including a class of the wrong type,
     * is rethrown as an unrecoverable exception.
     */
    private static <T> T instantiate(Class<? extends T> type, Class<T> service) {
        try {
            return service.cast(type.getDeclaredConstructor().newInstance());
        } catch (Throwable e) {
            throw UnrecoverableException.unrecoverable(e);
        }
    }

    /**
     * LEGACY gives <config folder>/standalone/, and LOCAL gives <config
     * folder>/global/standalone/. REMOTE and OCI give global/standalone/ under the working
     * directory. Any other state gives null, meaning there is no jetty home.
     */
    private static Path jettyHome(ConfigurationContext conf) {
        switch (conf.state()) {
        case LEGACY:
            return conf.folder().resolve(LEGACY_JETTY_HOME);
        case LOCAL:
            return conf.folder().resolve(JETTY_HOME);
        case REMOTE:
            return Paths.get(System.getProperty("user.dir")).resolve(JETTY_HOME);
        case OCI:
            return Paths.get(System.getProperty("user.dir")).resolve(JETTY_HOME);
        default:
            return null;
        }
    }

    private Resource resource(Path path, ContextHandlerCollection contexts) {
        return ResourceFactory.of(contexts).newResource(path);
    }
    /**
     * The properties are copied into a sorted map. The cast assumes every key and value is a
     * String. LEGACY adds config.dir as the real path of the config folder's parent, and LOCAL
     * adds config.url as a file URI of the real config folder. Both jetty.home and jetty.base
     * default to the real jetty home path. Explicit values are kept, and paths that fail
     * toRealPath, for example because they do not exist, are skipped and the error is logged at
     * finest.
     */
    private static Map<String, String> withConfFolderDerivedSettings(ConfigurationContext
             conf, Properties props) {
        Log log = conf.log();
        Map<?, ?> asUnTypedMap = props;
        @SuppressWarnings("unchecked") Map<String, String> asStringMap = (Map<String, String>) asUnTypedMap;
        Map<String, String> modified = new TreeMap<>(asStringMap);
        Path confFolder = conf.folder();
        switch (conf.state()) {
        case LEGACY:
            if (!modified.containsKey(CONFIG_DIR_PROP)) {
                try {
                    String configDir = confFolder.getParent().toRealPath().toString();
                    modified.put(CONFIG_DIR_PROP, configDir);
                } catch (IOException e) {
                    log.finest(e);
                }
            }
            break;
        case LOCAL:
            if (!modified.containsKey(CONFIG_URL_PROP)) {
                try {
                    String configUrl = confFolder.toRealPath().toUri().toASCIIString();
                    modified.put(CONFIG_URL_PROP, configUrl);
                } catch (IOException e) {
                    log.finest(e);
                }
            }
            break;
        default:
            break;
        }
        try {
            Path jettyHome = jettyHome(conf);
            if (jettyHome != null) {
                String jettyHomePath = jettyHome.toRealPath().toString();
                if (!modified.containsKey(JETTY_HOME_PROP)) {
                    modified.put(JETTY_HOME_PROP, jettyHomePath);
                }
                if (!modified.containsKey(JETTY_BASE_PROP)) {
                    modified.put(JETTY_BASE_PROP, jettyHomePath);
                }
            }
        } catch (IOException e) {
            log.finest(e);
        }
        return modified;
    }

    /**
     * Scheme registered in start() so URLs using it can be resolved as Jetty resources.
     */
    private static final String EXECUTABLE_JAR_SCHEME = "exejar";

    private static final String SECURE_CONNECTOR_NAME = "Secured";

    /**
     * Realm named in the Basic challenge sent by the shutdown handler.
     */
    static final String _SHUTDOWN_REALM = "Standalone";

    /**
     * Validity period given to generated self-signed certificates.
     */
    private static final Duration SELF_SIGNED_CERT_DURATION = Duration.ofDays(365);

    /**
     * Base name of the self-signed certificate files stored in the jetty home.
     */
    private static final String SELF_SIGNED_NAME = "self-signed";

    private static final String SERVER_CONF = "jetty.xml";

    /**
     * By default a single servlet receives every path under the context.
     */
    private static final Map<String, Class<? extends Servlet>> SERVLETS =
            Immutables.maps().builder()
            .add("/*", WebApplicationRequestEntryPoint.class).build();

    /**
     * Role a user needs to shut the server down.
     */
    private static final String SHUTDOWN_ROLE = "Listener Administrator";

    private static final String VIRTUAL_HOST_NAME = "Secured";

    private static final IsXMLFile XML_FILES = new IsXMLFile();

    private static final String MONGO_CONF = "mongo.xml";

    /**
     * A new builder starts with the fallback log, the default servlet, the two default listeners
     * and context path /ords. Configuration is not required by default. Properties are kept sorted
     * by name, and a null value removes a key rather than storing it.
     */
    public static class Builder {
        private final Map<String, Object> attributes = new LinkedHashMap<>();
        private final List<Class<? extends ServletContextListener>> contextListeners;
        private Instances injectableInstances;
        private Set<Class<?>> injectableTypes;
        private Path jettyHome;
        private Log log;
        private final Map<String, String> properties = new TreeMap<>();
        private final Map<String, Class<? extends Servlet>> servlets;
        private Wallet wallet;

        Builder() {
            log = FallbackLog.log();
            servlets = new LinkedHashMap<>(SERVLETS);
            contextListeners = new ArrayList<Class<? extends ServletContextListener>>(SC_LISTENER);
            contextPath(DEFAULT_CONTEXT_PATH);
            requireConfiguration(false);
        }

        /**
         * A null value removes the attribute.
         */
        public Builder attribute(String name, Object value) {
            if (value == null) {
                attributes.remove(name);
            } else {
                attributes.put(name, value);
            }
            return this;
        }

        /**
         * Takes a comma-separated list of hosts, and one connector pair is made per host. Null or
         * empty removes the setting, giving a single default bind.
         */
        public Builder bindHosts(String bindHosts) {
            if (NullOrEmpty.nullOrEmpty(bindHosts)) {
                return removeProperty("standalone.binds");
            }
            return property("standalone.binds", bindHosts);
        }
        /**
         * Listeners and servlets are copied by the constructor. The property and attribute maps
         * and the injectable type set are passed as they are.
         */
        public StandaloneConfiguration build() {
            return new StandaloneConfiguration(log, jettyHome, contextListeners, servlets, properties, attributes, injectableTypes, injectableInstances,  wallet);
        }
        public Builder clearServletContextListeners() {
            contextListeners.clear();
            return this;
        }
        public Builder clearServlets() {
            servlets.clear();
            return this;
        }
        /**
         * The path is normalized through ContextPaths before it is stored.
         */
        public Builder contextPath(String contextPath) {
            String normalized = ContextPaths.instance().contextPath(contextPath).toString();
            return property("standalone.context.path", normalized);
        }

        /**
         * Zero or a negative value removes jetty.port, which disables HTTP unless jetty.xml or a
         * system property supplies one.
         */
        public Builder httpPort(int httpPort) {
            if (httpPort <= 0) {
                return removeProperty("jetty.port");
            }
            return property("jetty.port", Integer.toString(httpPort));
        }

        /**
         * Zero or a negative value removes jetty.secure.port, which disables HTTPS in the same
         * way.
         */
        public Builder httpsPort(int httpsPort) {
            if (httpsPort <= 0) {
                return removeProperty("jetty.secure.port");
            }
            return property("jetty.secure.port", Integer.toString(httpsPort));
        }

        public Builder injectableInstances(Instances injectable) {
            injectableInstances = injectable;
            return this;
        }

        public Builder injectableTypes(Class<?>... types) {
            return injectableTypes(Iterables.iterable(types));
        }

        /**
         * Replaces any earlier set instead of adding to it. Order is kept and duplicates are
         * dropped.
         */
        public Builder injectableTypes(Iterable<Class<?>> types) {
            injectableTypes = new LinkedHashSet<Class<?>>();
            for (Class<?> type : types) {
                injectableTypes.add(type);
            }
            return this;
        }

        public Builder jettyHome(Path jettyHome) {
            this.jettyHome = jettyHome;
            return this;
        }

        public Builder log(Log log) {
            this.log = log;
            return this;
        }

        /**
         * Each entry goes through property(), so null values remove keys.
         */
        public Builder properties(Map<String, String> properties) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                property(name, value);
            }
            return this;
        }

        public Builder property(String name, String value) {
            if (value == null) {
                properties.remove(name);
            } else {
                properties.put(name, value);
            }
            return this;
        }

        public Builder removeProperty(String name) {
            properties.remove(name);
            return this;
        }

        /**
         * Require that the configuration is successfully set up.
         * By default this is not required.
         */
        public Builder requireConfiguration(boolean requireConfiguration) {
            if (requireConfiguration) {
                property(REQUIRE_CONFIGURATION, Boolean.TRUE.toString());
            } else {
                removeProperty(REQUIRE_CONFIGURATION);
            }
            return this;
        }

        /**
         * A second servlet with the same pattern replaces the first.
         */
        public Builder servlet(String pattern, Class<? extends Servlet> servletType) {
            Objects.requireNonNull(pattern);
            Objects.requireNonNull(servletType);
            servlets.put(pattern, servletType);
            return this;
        }

        public Builder servletContextListener(Class<? extends ServletContextListener> servletContextListenerType) {
            return servletContextListener(servletContextListenerType, false);
        }

        /**
         * Listeners are instantiated and registered in list order, so insertFirst puts a type
         * ahead of the defaults.
         */
        public Builder servletContextListener(Class<? extends ServletContextListener> servletContextListenerType, boolean insertFirst) {
            Objects.requireNonNull(servletContextListenerType);
            if (insertFirst) {
                contextListeners.add(0, servletContextListenerType);
            } else {
                contextListeners.add(servletContextListenerType);
            }
            return this;
        }

        /**
         * Applies the folder-derived settings and sets the jetty home that matches the
         * configuration state.
         */
        public Builder using(ConfigurationContext conf, Properties props) {
            Map<String, String> properties = StandaloneConfiguration.withConfFolderDerivedSettings(conf, props);
            Path jettyHome = StandaloneConfiguration.jettyHome(conf);
            return jettyHome(jettyHome).properties(properties);
        }
        public Builder wallet(Wallet wallet) {
            this.wallet = wallet;
            return this;
        }

        /**
         * Appends rather than replaces. modify() clears the list first.
         */
        Builder servletContextListeners(Iterable<Class<? extends ServletContextListener>> listeners) {
            Iterables.add(contextListeners, listeners);
            return this;
        }

        Builder servlets(Map<String, Class<? extends Servlet>> servlets) {
            this.servlets.putAll(servlets);
            return this;
        }
    }

    /**
     * Used only when both ports are on, and mounted at the root path for plain requests.
     */
    private static class ForwardHandler extends Handler.Abstract {
        private final boolean forceHttps;

        public ForwardHandler(boolean forceHttps) {
            this.forceHttps = forceHttps;
        }

        @Override
        public boolean handle(Request request, Response response, Callback callback) throws Exception {
            HttpConfiguration httpConfig = request.getConnectionMetaData().getHttpConfiguration();
            if (request.isSecure()) {
                return false;
            }
            String method = request.getMethod();
            final boolean httpsEnabled = httpConfig.getSecurePort() > 0;
            final boolean isForwardCandidate = "GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method) || "OPTIONS".equalsIgnoreCase(method);
            if (httpsEnabled && isForwardCandidate) {
                String scheme = httpConfig.getSecureScheme();
                int port = httpConfig.getSecurePort();
                if (this.forceHttps) {
                    port = 443;
                }
                StringBuilder url = new StringBuilder();
                URIUtil.appendSchemeHostPort(url, scheme, Request.getServerName(request), port);
                HttpURI httpURI = request.getHttpURI();
                if (httpURI != null && httpURI.getPath() != null) {
                    url.append(httpURI.getPath());
                }
                if (httpURI != null && httpURI.getQuery() != null) {
                    url.append("?");
                    url.append(httpURI.getQuery());
                }

                HttpFields.Mutable responseHeaders = response.getHeaders();
                // A zero Content-Length is set so the redirect carries no body.
                responseHeaders.put(HttpHeader.CONTENT_LENGTH, 0L);
                Response.sendRedirect(request, response, callback, url.toString());
            } else {
                Response.writeError(request, response, callback, 403, "!Secure");
            }
            return true;
        }
    }
    /**
     * Only the forwarded-proto header named in security.httpsHeaderCheck is honored. Every other
     * forwarded header is disabled, so clients cannot change the host, port, address or cipher
     * Jetty reports. Without a usable setting, no forwarded header is read at all.
     */
    private static class ProxyCustomizer extends ForwardedRequestCustomizer {

        ProxyCustomizer(Map<String, String> properties) {
            String httpsHeaderCheck = properties.get("security.httpsHeaderCheck");
            String headerName = headerName(httpsHeaderCheck);
            if (!NullOrEmpty.nullOrEmpty(headerName)) {
                setForwardedProtoHeader(headerName);
            } else {
                setForwardedProtoHeader(null);
            }
            setForwardedHostHeader(null);
            setForwardedServerHeader(null);
            setForwardedForHeader(null);
            setForwardedHeader(null);
            setForwardedCipherSuiteHeader(null);
            setForwardedSslSessionIdHeader(null);
            setForwardedPortHeader(null);
        }
        
        private String headerName(String httpsHeaderCheck) {
            String headerName = null;
            if (httpsHeaderCheck != null) {
                Pair<String, String> parsedHeaderPair = parseHttpsHeaderCheck(httpsHeaderCheck);
                headerName = parsedHeaderPair.first();
            }
            return headerName;
        }

        /**
         * Splits at the first colon and trims both sides. For example, "X-Forwarded-Proto: https"
         * gives the name X-Forwarded-Proto and the value https. Text without a colon, or ending in
         * one, gives two nulls.
         */
        private Pair<String, String> parseHttpsHeaderCheck(String text) {
            Pair<String, String> result = Pair.pair((String)null, (String)null);
            if (!NullOrEmpty.nullOrEmpty(text)) {
                int colon = text.indexOf(":");
                if (colon != -1 && colon < text.length() - 1) {
                    String name = text.substring(0, colon).trim();
                    String value = text.substring(colon + 1).trim();
                    result = Pair.pair(name, value);
                }
            }
            return result;
        }

    }
    private static class HostVerifier implements HttpConfiguration.Customizer {
        /**
         * Rejects an HTTP/1.0 request without a Host header with 400 before it reaches a handler.
         * Requests of other HTTP versions pass through unchanged.
         */
        @Override
        public Request customize(Request request, HttpFields.Mutable responseHeaders) {
            if (request.getConnectionMetaData().getHttpVersion() == HttpVersion.HTTP_1_0) {
                if (request.getHeaders().get("Host") == null) {
                    responseHeaders.put(HttpHeader.CONTENT_LENGTH, 0L);
                    throw new HttpException.IllegalArgumentException(HttpStatus.BAD_REQUEST_400, "Host header missing");
                }
            }
            return request;
        }
    }

    private static final class IsXMLFile implements Selector<Resource> {
        /**
         * The match is case-sensitive, so a file named A.XML is skipped.
         */
        @Override
        public Boolean apply(Resource resource) {
            final String name = resource.getName();
            if (name != null && name.endsWith(".xml")) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
    }

    private static class ResourceChildren implements Iterable<Resource> {
        private final Selector<Resource> filter;
        private final Resource parent;

        /**
         * The parent must be an existing directory. A null filter selects every child.
         */
        ResourceChildren(Resource parent, Selector<Resource> filter) {
            Objects.requireNonNull(parent);
            if (!parent.isDirectory()) {
                throw new IllegalArgumentException();
            }
            this.parent = parent;
            this.filter = filter == null ? Selectors.all() : filter;
        }

        /**
         * The directory is listed again on each call, so each iteration sees the current contents.
         */
        @Override
        public Iterator<Resource> iterator() {
            List<Resource> children = parent.list();
            try {
                return Iterators.select(children.iterator(), filter);
            } catch (IllegalStateException e) {
                throw e;
            }
        }

	}

	/**
	 * Key under which the shared services map is published, both as a context attribute and as an
	 * XML id.
	 */
	private static final String EXT_SERVICE_MAP = "oracle.dbtools.external.services";
	/**
	 * Folder under the jetty home whose XML files are applied last.
	 */
	private static final String EXTRA_CONFIGURATION = "etc/";
	/**
	 * Read as an XML property and passed to the main context as an init parameter when HTTPS is
	 * on.
	 */
	public static final String FORCE_HTTPS = "security.forceHTTPS";

	/**
	 * A value of 443 also turns on forced HTTPS redirects.
	 */
	public static final String HTTPS_FORWARD_PROPERTY = "network.https.forward.port";
	private static final String JETTY_BASE_PROP = "jetty.base";

    /**
     * Handles a POST to the root path carrying shutdown=true, matched without regard to case.
     * Request.getParameters covers both query and form parameters. Authorized callers get 204 and
     * the server stops. Others get a Basic challenge and 401.
     */
    private static final class ShutdownHandler extends Handler.Abstract {
    	private final Path credentials;
    	private final Log log;
    	/**
    	 * Empty until start() succeeds. Until then a shutdown stops the Jetty server directly.
    	 */
    	private final AtomicReference<StandaloneServer> server;
    	
    	private static final String SHUTDOWN_CHALLENGE = "Basic realm=\""+_SHUTDOWN_REALM+"\"";
    	
        ShutdownHandler(Log log, Path credentials) {
            this.log = log;
            this.server = new AtomicReference<>();
            this.credentials = credentials;
        }
        /**
         * Any request that does not match returns false so the next handler in the sequence gets
         * it.
         */
        @Override
        public boolean handle(Request request, Response response, Callback callback) throws Exception {
            String path = Request.getPathInContext(request);
            Fields allParameters = Request.getParameters(request);
            Fields.Field shutdown = null;
            if (allParameters != null) {
                shutdown = allParameters.get("shutdown");
            }
            boolean root = path == null || path.isEmpty() || "/".equals(path);
            if (!root || shutdown == null || !"POST".equalsIgnoreCase(request.getMethod()) || !"true".equalsIgnoreCase(shutdown.getValue())) {
                return false;
            }
            boolean authorized = checkAuthorization(request);
            if (authorized) {
                shutdown(response, callback);
                callback.succeeded();
            } else {
                unauthorized(response);
                Response.writeError(request, response, callback, HttpStatus.UNAUTHORIZED_401);
            }
            return true;
        }
        
    	/**
    	 * compareAndSet keeps the first server supplied and ignores later calls.
    	 */
    	ShutdownHandler server(StandaloneServer server) {
    		this.server.compareAndSet(null, server);
    		return this;
    	}
    	
        /**
         * Passes when Jetty has already authenticated a user in the shutdown role. Otherwise Basic
         * credentials are checked against the credentials file, when it exists. The decoded text
         * is split at the first colon, so a password may contain colons, but an empty password is
         * rejected. The user must also hold the shutdown role.
         */
        private boolean checkAuthorization(Request request) {
            AuthenticationState authenticationState = AuthenticationState.getAuthenticationState(request);
            if (authenticationState instanceof AuthenticationState.Succeeded) {
                if (((AuthenticationState.Succeeded)authenticationState).isUserInRole(SHUTDOWN_ROLE)) {
                    return true;
                }
            }
            if (credentials != null && Files.exists(credentials)) {
                HttpFields headers = request.getHeaders();
                String value = headers.get(HttpHeader.AUTHORIZATION.asString());
                if (value != null && value.startsWith(BASIC_PREFIX)) {
                    String encoded = value.substring(BASIC_PREFIX.length()).trim();
                    byte[] bytes = Base64.base64ToByteArray(encoded);
                    String decoded = Text.toString(bytes);
                    int colon = decoded.indexOf(':');
                    if (colon != -1 && colon != decoded.length() - 1) {
                        String username = decoded.substring(0, colon);
                        char[] password = decoded.substring(colon + 1).toCharArray();
                        TextSecret encryptedPassword = SecretsUtil.toTextSecret(password, true);
                        Realm realm = realm(credentials);
                        User user = realm.user(username);
                        if (user != null && user.validate(encryptedPassword)) {
                            if (user.isInRole(SHUTDOWN_ROLE)) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        /**
         * The 204 response is written before stopping begins. Errors from a direct Jetty stop are
         * logged at fine only.
         */
        private void shutdown(Response response, Callback callback) {
            response.setStatus(HttpStatus.NO_CONTENT_204);
            response.write(false, null, callback);
            StandaloneServer server = this.server.get();
            if (server == null) {
                try {
                    getServer().stop();
                } catch (Exception e) {
                    log.fine(e);
                }                	
            } else {
            	server.close();
            }
        }
        private void unauthorized(Response response) {
            HttpFields.Mutable responseHeaders = response.getHeaders();
            responseHeaders.put(HttpHeader.WWW_AUTHENTICATE.asString(), SHUTDOWN_CHALLENGE);
        }

        private Realm realm(Path path) {
            return FileCredentialsStore.realm(APEX_REALM, path);
        }
        /**
         * Realm name looked up in the credentials file, built from the product name.
         */
        private static final String APEX_REALM = Version.INSTANCE.getProductName() + " Manager";
    }
    
    /**
     * Days of access log files kept when standalone.access.log.retainDays is not set.
     */
    static final int DEFAULT_ACCESS_LOG_RETAIN_DAYS = 90;
    
    /**
     * Runs as a JVM shutdown hook. A running server is stopped and joined, and destroyed once it
     * is stopped. If it is still started afterwards, because stopping failed, one more stop and a
     * destroy are attempted, and errors are logged rather than thrown.
     */
    private static final class StandaloneShutdown extends Thread {
		private final Log log;
		private final Server server;
		
		private StandaloneShutdown(Log log, Server server) {
			this.log = log;
			this.server = server;
		}

		@Override
        public void run() {
            if (server == null) {
                return;
            }
            try {
            	log.fine("Shutting down standalone server. Current server state: " + server.getState());
                if (!server.isFailed() && !server.isStopped()) {
                	server.stop();
                    server.join();
                }
                if (server.isStopped()) {
                    server.destroy();
                }
            } catch (Throwable t) {
                log.warning(t);
            } finally {
                if (server.isStarted()) {
                    try {
                    	server.stop();
                    } catch (Throwable t) {
                        log.warning(t);
                    }                            
                    server.destroy();
                }
            }
        }
	}
}
