/*
 * Loads the server configuration from an etcd v3 store through its JSON HTTP gateway. The
 * constructor builds the authentication and range endpoints from the configuration URI and gets a
 * client for them. It then posts a range request for the global configuration key and keeps the
 * parsed settings, with any non-empty overrides layered on top; every lookup then delegates to
 * those settings. Timeouts read from the fetched settings are applied by mapHost, which builds
 * per-host range requests for callers to send.
 */
package oracle.dbtools.conf.etcd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.HasOverrides;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.WebClient;
import oracle.dbtools.web.client.WebClients;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebResponse;

public class EtcdConfiguration implements SecureConfiguration, HasOverrides {
	private final WebClient client;
	private final SecureConfiguration conf;
	private final TimeDuration connectionTimeout;
	private final URI getEtcdUri;
	private final SecureConfiguration overrides;
	private final TimeDuration readTimeout;
	private final SecureEntropy secureEntropy;
	
	private static final String CONFIG_URL_CONNECTION_TIMEOUT = "config.url.connection.timeout";
	private static final String CONFIG_URL_READ_TIMEOUT = "config.url.read.timeout";
	private static final String ETCD_AUTH_PATH = "auth/authenticate";
	private static final String ETCD_KEY = "globalConfig";
	private static final String ETCD_PREFIX = "ETCD_ORDS_PREFIX";
	private static final String ETCD_RANGE_PATH = "kv/range";
	private static final String ETCD_VERSION = "v3";
	
	public EtcdConfiguration(final Log log, final WebClients webClients, final URI configurationUri, final Wallet wallet, final SecureConfiguration overrides) throws IOException {
		SecureConfiguration conf = null;
		WebClient client = null;
		// The client is created against the root of the configuration URI, while the auth and
		// range URIs keep its path. For example, a configuration path of /etcd gives a range path
		// of /etcd/v3/kv/range.
		URI baseUri = configurationUri.resolve("/");
		URI authEtcdUri = buildUri( configurationUri, "/" + ETCD_VERSION + "/" + ETCD_AUTH_PATH, log);
		this.getEtcdUri = buildUri(configurationUri, "/" + ETCD_VERSION + "/" + ETCD_RANGE_PATH, log);
		secureEntropy = SecureEntropy.getInstance();
		// Without web clients, or when no client is returned, conf stays null.
		if (null != webClients) {
			client = webClients.etcdClient(baseUri, authEtcdUri, wallet);
			EtcdConfigurationResponse endpoint = null;
            if (null != client) {
                endpoint = fetchEndpoint(client, log);
            }
			// A fetch that yields no response leaves conf null; the fetch itself throws on HTTP
			// errors and socket timeouts.
			conf = (null != endpoint) ? endpoint.conf(overrides) : null;	
		}
		this.overrides = overrides;
		this.conf = conf;
		this.client = client;
		// Must run after conf is assigned, because timeout reads the fetched settings. A setting
		// absent there leaves the field null, and mapHost then sets no timeout of that kind.
		this.connectionTimeout = timeout(CONFIG_URL_CONNECTION_TIMEOUT);
		this.readTimeout = timeout(CONFIG_URL_READ_TIMEOUT);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((null == obj) || (getClass() != obj.getClass())) {
			return false;
		}
		final EtcdConfiguration other = (EtcdConfiguration) obj;
		// Compares the overrides, client, range URI, fetched settings and both timeouts; hashCode
		// combines the same six fields.
		return Objects.equals(overrides, other.overrides) 
				&& Objects.equals(client, other.client) && Objects.equals(getEtcdUri,other.getEtcdUri)
				&& Objects.equals(conf, other.conf) && connectionTimeout == other.connectionTimeout
				&& readTimeout == other.readTimeout;
	}
	@Override
	public String get(final String name) {
		return conf.get(name);
	}
	@Override
	public String get(final String name, final String defaultValue) {
		return conf.get(name, defaultValue);
	}
	@Override
	@Deprecated
	public String getPassword(final String name) {
		return conf.getPassword(name);
	}
	@Override
	public TextSecret getSecret(final String name) {
		 return conf.getSecret(name);
	}
	
	@Override
	public TextOrTextSecret getTextOrTextSecret(String name) {
	  return conf.getTextOrTextSecret(name);
	}
	
	@Override
	public Map<String, TextOrTextSecret> toMap() {
		return conf.toMap();
	}
	/**
	 * Read from the environment on every call; null when the variable is unset, and then keys are
	 * sent without a prefix.
	 */
	public String getPrefix() {
		return System.getenv(ETCD_PREFIX);
	}
	@Override
	public int hashCode() {
		return Objects.hash(overrides, client, getEtcdUri, conf, connectionTimeout, readTimeout);
	}
	@Override
	public final String toString() {
		// Produces {name=value, ...} over all property names. Secret values are shown as
		// asterisks, and nothing follows the equals sign when a value is null.
		final StringBuilder b = new StringBuilder();
		b.append("{");
		final Iterator<String> iter = propertyNames().iterator();
		while (iter.hasNext()) {
			final String name = iter.next();
			TextOrTextSecret value = getTextOrTextSecret(name);
			b.append(name);
			b.append("=");
			if (value != null) {
				if (value.isSecret()) {
					b.append("*********");
				}
				else {
					b.append(value.getText());
				}
			}
			if (iter.hasNext()) {
				b.append(", ");
			}
		}
		b.append("}");
		return b.toString();
	}
	
	/**
	 * Builds but does not send a range request for the host key; for example, prefix "p" and host
	 * "h" give the key "p/h". Timeouts are applied only when configured, and the shouldRefresh
	 * flag goes to the builder. A null host returns null.
	 */
	public WebRequest mapHost(final String host, Boolean shouldRefresh) throws IOException {
		if (host != null) {
			 String jsonBody = (getPrefix() != null) ? createJsonBody(getPrefix() + "/" + host) :  createJsonBody(host);
			WebRequest.Builder request;
            try (ByteArrayInputStream requestBodyStream = new ByteArrayInputStream(jsonBody.getBytes(StandardCharsets.UTF_8))) {
                request = client.post(getEtcdUri, requestBodyStream);
            }
			if (connectionTimeout != null) {
				request.connectionTimeout(connectionTimeout);
			}
			if (readTimeout != null) {
				request.readTimeout(readTimeout);
			}
			return request.shouldRefresh(shouldRefresh).build();
		}
		return null;
	}
	@Override
	public SecureConfiguration overrides() {
		return overrides;
	}
	@Override
	public Iterable<String> propertyNames() {
		return conf.propertyNames();
	}
	
	public WebRequest requestConfigs(final WebClient client, final Log log) throws IOException {
		// The key is the global configuration key, placed under the prefix when one is set. Each
		// request carries a fresh random ECID from SecureEntropy.
		String jsonBody = (getPrefix() != null) ? createJsonBody(getPrefix() + "/" + ETCD_KEY) : createJsonBody(ETCD_KEY);
		WebRequest request;
        try (ByteArrayInputStream requestBodyStream = new ByteArrayInputStream(jsonBody.getBytes(StandardCharsets.UTF_8))) {
			request = client.post(getEtcdUri, requestBodyStream).ecid(secureEntropy.randomIdentifier()).build();
        }
		return request;
	}
	
		
	private WebRequest.Builder addTo(final WebRequest.Builder request, String value) {
		request.setHeader("shouldRefresh", value);
		return request;
	}
	
	private URI buildUri(URI baseUri, String path, Log log) throws IOException {
		try {
			// Appends the path to the base URI's own path, keeping its scheme, authority, query
			// and fragment. A malformed result is logged as a warning and rethrown as IOException.
			return new URI(baseUri.getScheme(), baseUri.getAuthority(),baseUri.getPath() + path, baseUri.getQuery(), baseUri.getFragment());
			} catch (URISyntaxException e) {
				log.warning("Error creating etcd client due to invalid URI syntax" + e.getMessage());
				throw new IOException("Invalid URI syntax", e);
			}
	}
	
	/**
	 * The etcd JSON gateway takes keys in Base64. The key's bytes come from the platform default
	 * charset and are placed in a {"key": "..."} body.
	 */
	private String createJsonBody(String key) {
		 String encodedKey = Base64.getEncoder().encodeToString(key.getBytes());
		 return String.format("{\"key\": \"%s\"}", encodedKey);
	}
	
	private EtcdConfigurationResponse fetchEndpoint(final WebClient client, final Log log) throws IOException {
		final WebRequest request = requestConfigs(client, log);
		try {
			WebResponse response = request.call();
			// Only status 200 is parsed, and a body that the reader cannot turn into a response
			// raises EtcdConfigurationException.
			if (200 == response.status()) {
                try (InputStream content = response.body()){
					EtcdConfigurationReader reader = new EtcdConfigurationReader();
					EtcdConfigurationResponse etcdConfigurationResponse = reader.readEtcdConfiguration(content);
					if (etcdConfigurationResponse == null) {
						throw new EtcdConfigurationException(response);
					}
					return etcdConfigurationResponse;
				}
			} else {
				handleErrorResponse(response);
			}
		} catch (SocketTimeoutException e) {
			throw new EtcdConfigurationException(request, e);
		}
		return null;
	}
	
	/**
	 * Statuses 400, 401 and 403 become authentication failures, and any other status becomes a
	 * general EtcdConfigurationException; both paths always throw.
	 */
	private void handleErrorResponse(final WebResponse response) throws EtcdConfigurationException {
		switch (response.status()) {
		case 400:
		case 401:
		case 403:
			throw new EtcdConfigurationAuthenticationException(response);
		default:
			throw new EtcdConfigurationException(response);
		}
	}
	
	private TimeDuration timeout(final String name) {
		TimeDuration timeout = null;
		if ( conf != null && conf.get(name) != null) {
			timeout = TimeDuration.parse(conf.get(name));	
		}
		return timeout;
	}
}
