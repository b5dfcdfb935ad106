package oracle.dbtools.conf.remote;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.hyperlinks.Hyperlink;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.HasOverrides;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.WebClient;
import oracle.dbtools.web.client.WebClients;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebResponse;

/**
 * Java representation of the Central Configuration Service microservice. The
 * service provides "search" before and perhaps after configuration, proxying of
 * content and "validation" to limit access to the service.
 * 
 *
 */
public class RemoteConfiguration implements SecureConfiguration, HasOverrides {
  private final WebClient client;
  private final SecureConfiguration conf;
  private final TimeDuration connectionTimeout;
  private final TimeDuration readTimeout;
  private final Hyperlink searchLink;
  private final Hyperlink validateLink;
  private final SecureConfiguration overrides;
 
  private static final String CONFIG_URL_READ_TIMEOUT = "config.url.read.timeout"; //$NON-NLS-1$
  private static final String CONFIG_URL_CONNECTION_TIMEOUT = "config.url.connection.timeout"; //$NON-NLS-1$
  
  private static final String OATH_TOKEN_ENDPOINT = "oauth:token_endpoint:"; //$NON-NLS-1$
  
  private static final String OAUTH_CLIENT_ID = "oauth:client_id:"; //$NON-NLS-1$
  private static final String OAUTH_CLIENT_SECRET = "oauth:client_secret:"; //$NON-NLS-1$
  private static final String OAUTH_GRANT_TYPE = "oauth:grant_type:"; //$NON-NLS-1$
  private static final String OAUTH_GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials"; //$NON-NLS-1$
  private static final String OAUTH_GRANT_TYPE_PASSWORD = "password"; //$NON-NLS-1$
  
  private static final String OAUTH_PASSWORD = "oauth:password:"; //$NON-NLS-1$
  private static final String OAUTH_USERNAME = "oauth:username:"; //$NON-NLS-1$
  
  /**
   * Construct the library based on a remote Central Configuration Service HTTP(S) URI. 
   * @param configurationUri the URI to the Central Configuration Service
   * @param wallet the Wallet containing secrets and tokens related to the configuration service (null allowed)
   * @param overrides configured overrides rathern than reading secondary configuration
   * @throws IOException problem that must be possible to fix
   */
  public RemoteConfiguration(Log log, WebClients webClients, URI configurationUri, Wallet wallet, SecureConfiguration overrides) throws IOException {
    // Resolving "/" drops the path, query and fragment and keeps scheme, host and port. Wallet
    // checks and the web client are keyed by this base, not by the full configuration URI.
    URI base = configurationUri.resolve("/"); //$NON-NLS-1$
    // Check wallet "in" form has required credentials for mapcac
    if( wallet != null) {
      // The wallet is checked against a named "config.wallet" path only when overrides are
      // non-empty and set that property. With null or empty overrides it is checked with no path
      // to report. With non-empty overrides lacking that property, no check runs.
      if (overrides != null && !overrides.toMap().isEmpty()) {
        String walletProp = overrides.get("config.wallet"); //$NON-NLS-1$
        if(walletProp != null) {
          validateWallet(wallet,base,walletProp);
        }
      } else {
         validateWallet(wallet,base,null);
      }
    }
    Hyperlink searchLink = null;
    Hyperlink validateLink = null;
    SecureConfiguration conf = null;
    WebClient client = null;
    // Without webClients no request is made, so conf, both links and client stay null, and both
    // timeouts resolve to null.
    if (webClients != null) {
      client = webClients.client(base, wallet);
      // Every fetch carries a freshly generated random identifier as its ECID.
      WebRequest request = client.request(configurationUri).ecid(SecureEntropy.getInstance().randomIdentifier()).build();
      // NB: multi-tenant microservice - is there a non-empty body always
      try {
        WebResponse response = request.call();
        switch(response.status()) {
          case HttpURLConnection.HTTP_OK:
            // The body stream is closed even when parsing fails.
            try (InputStream content = response.body()) {
              RemoteConfigurationReader reader = new RemoteConfigurationReader();
              RemoteConfigurationEndpoint endpoint = reader.readCentralEndpoint(content);
              // Overrides take effect on the fetched settings only when they are non-empty; see
              // RemoteConfigurationEndpoint.conf.
              conf = endpoint.conf(ConfigurationMap.builder().add(overrides).build());
              searchLink = endpoint.searchLink();
              validateLink = endpoint.validateLink();
            }
            break;     
          // 401 and 403 raise the authentication exception, kept apart from every other non-200
          // status.
          case HttpURLConnection.HTTP_UNAUTHORIZED:
          case HttpURLConnection.HTTP_FORBIDDEN:
            throw new RemoteConfigurationAuthenticationException(response);
          default:
            throw new RemoteConfigurationException(response);
        }
      } catch (SocketTimeoutException timeoutException) {
        throw new RemoteConfigurationException(request, timeoutException);
      }
    }
    
    // Overrides are kept even when no remote fetch was made.
    this.overrides = ConfigurationMap.builder().add(overrides).build();
    this.conf = conf;
    this.searchLink = searchLink;
    this.client = client;
    this.validateLink = validateLink;
    // timeout() reads this.conf, so conf must be assigned before these two calls.
    this.connectionTimeout = timeout(CONFIG_URL_CONNECTION_TIMEOUT);
    this.readTimeout = timeout(CONFIG_URL_READ_TIMEOUT);
  }
  
  @Override
  public boolean equals(Object obj) {
    // Equality and hashing follow the fetched configuration.
    return this.conf.equals(obj);
  }

  @Override
  public String get(String name) {
    return this.conf.get(name);
  }

  @Override
  public String get(String name, String defaultValue) {
    return this.conf.get(name, defaultValue);
  }

  @Override
  @Deprecated
  public String getPassword(String name) {
    return this.conf.getPassword(name);
  }

  @Override
  public TextSecret getSecret(String name) {
    return this.conf.getSecret(name);
  }

  @Override
  public TextOrTextSecret getTextOrTextSecret(String name) {
    return this.conf.getTextOrTextSecret(name);
  }

  @Override
  public Map<String, TextOrTextSecret> toMap() {
    return conf.toMap();
  }
  
  /**
   * Get a tenant identifier from the Http request
   * @return tenant identifier or null
   */
  public RemoteValidationIdentifierImpl getRemoteValidationIndentifier(HttpServletRequest request) {
    // Without a validate link there is nothing to identify a tenant by, so callers get null.
    if (validateLink == null) {
      return null;
    }
    
    // Parameters come from the validate link template filled from this request; the ECID is the
    // one stored on the request, if any.
    return new RemoteValidationIdentifierImpl(getValidationParameters(validateLink, request), getECID(request));
  }
  
  /**
   * Get ECID attached to the request
   * @param request client request with ECID digest
   * @return ecid in request or null if none found
   */
  private ECID getECID(HttpServletRequest request) {
    final String ECID_ATTRIBUTE_NAME = "oracle.dbtools.http.ecid"; //$NON-NLS-1$
    return (ECID)request.getAttribute(ECID_ATTRIBUTE_NAME);
  }


  @Override
  public int hashCode() {
    return this.conf.hashCode();
  }

  /**
   * Execute the "search" link to map the host to its remote connection
   * details.
   * 
   * @param host                 the requested host
   * @return the request ready for enqueue to the mid-tier
   * @throws IOException problem that must be possible to fix
   */
  public WebRequest mapHost(String host) throws IOException {
    // Returns null when the host or the search link is missing. The host fills the template's
    // "host" parameter. Each timeout is set only when configured.
    if(host != null && searchLink != null) {
      Hyperlink concrete = searchLink.encode(new String[] { "host", host }); 
      WebRequest.Builder request = this.client.request(concrete);
      if(connectionTimeout != null ) {
        request.connectionTimeout(connectionTimeout);
      }
      if(readTimeout != null ) {
        request.readTimeout(readTimeout);
      }

      return request.build();
    }
    return null;
  }

  /**
   * Get the remote configuration's base URI
   * 
   * @return the URI of the remote configuration service
   */
  public URI getRemoteConfigurationBase() {
    if(client == null) {
      return null;
    }
    return client.base();
  }

  /**
   * Create a request for a resource. The resource will be encapsulated in the
   * response provided that the resource is readable at the
   * {@link #getRemoteConfigurationBase() base Uri}.
   * 
   * @param link the resolved path to the proxied resource (must include proxied
   *             hosts resource)
   * @return the built request for enqueue to the mid-tier
   * @throws IOException problem that must be possible to fix
   */
  public WebRequest reverseProxy(Hyperlink link) throws IOException {
    // Precondition: built with non-null webClients, since client is otherwise null.
    WebRequest.Builder request = this.client.request(link);
    if(connectionTimeout != null ) {
      request.connectionTimeout(connectionTimeout);
    }
    if(readTimeout != null ) {
      request.readTimeout(readTimeout);
    }
    return request.build();
  }

  @Override
  public Iterable<String> propertyNames() {
    return this.conf.propertyNames();
  }

  /**
   * Build the request that validates the given parameters
   * @param parameters values for the validation link's template parameters
   * @return the request to be made, or null if no validation link exists
   * @throws IOException problem that must be possible to fix
   */
  public WebRequest validate(Map<String,String> parameters) throws IOException {
    if(validateLink != null) { // no link == no validation required
      Hyperlink concrete = validateLink.encode(parameters);
      WebRequest.Builder request = this.client.request(concrete);

      // No timeouts as this is for the central control point to remote
      return request.build();
    } else {
      return null;
    }
  }

  /**
   * Get the resolved validation link.
   * @return the validation link
   */
  public Hyperlink validateLink() {
    return validateLink;
  }
  
  /**
   * Get the resolved search link.
   * @return the search link
   */
  Hyperlink searchLink() {
    return searchLink;
  }

  @Override
  public SecureConfiguration overrides() {
    return overrides;
  }
  
  private Map<String, String> getValidationParameters(Hyperlink validateLink, HttpServletRequest request){
    List<String> parameterNames = Collections.emptyList();
    // Parameter names come only from a templated href; an untemplated link yields an empty map.
    if(validateLink.templated()) {    
      Template template = new Template(validateLink.href());
      parameterNames = template.parameters();
    }
    Map<String, String> validationParameters = new HashMap<String, String>();
    for(String parameterName : parameterNames) {
      // "host" is taken from the request's server name rather than a header. Every other parameter
      // comes from the request header of the same name. A missing header becomes an empty string,
      // so every template parameter gets a value.
      if(parameterName.equals("host")) { //$NON-NLS-1$
        String parameterHeaderValue = request.getServerName();
        validationParameters.put(parameterName, parameterHeaderValue);           
      } else 
      {
        String parameterHeaderValue = request.getHeader(parameterName);
        validationParameters.put(parameterName, (parameterHeaderValue == null) ? "" : parameterHeaderValue); //$NON-NLS-1$
      }        
    } 
    return validationParameters;
  }
  
  private TimeDuration timeout(String name) {
    // Null when there is no conf or the property is unset; callers then leave that timeout unset.
    return ((conf != null) && (conf.get(name) != null)) ? TimeDuration.parse(conf.get(name)) : null;
  }
  

  
  /**
   * Order of checks: basic credentials alone suffice. Otherwise OAuth credentials must exist, and
   * the grant type then decides which keys are required. Every key is a prefix plus the base host;
   * for host "cfg" the grant type key is "oauth:grant_type:cfg". Any missing key raises
   * ConfigurationWalletException naming that key.
   */
  private void validateWallet(Wallet wallet, URI configHost, String configWalletPath) throws WalletException, ConfigurationWalletException {
    if( wallet == null && configHost == null) {
      return;
    }
    
     // Check for basic Credentials
    if( !SecretsUtil.isNullOrEmpty(wallet.getBasicCredentials(configHost)) ) {
      return;
    } 
   
    // Check for OAuth Credentials
    if( !wallet.hasOAuthCredentials(configHost)) {
      // No OAuth Credentials - there must be basic creds or nothing
      throw new ConfigurationWalletException(configWalletPath,OATH_TOKEN_ENDPOINT + configHost.getHost());
    }

    String grant_type_key = OAUTH_GRANT_TYPE + configHost.getHost();
    if(wallet.contains(grant_type_key) ) {
      // Grant Type is specified can not just be present
      // ^^^ Required must be set
      validateWalletExplicitGrantType(wallet,configHost,configWalletPath,grant_type_key);      
    } else {
      // Grant type is implicit
      validateWalletImplicitGrantType(wallet,configHost,configWalletPath);
    }
  }
  
  private void validateWalletClientCredentials(Wallet wallet, URI configHost, String configWalletPath) throws ConfigurationWalletException {
    // see if there's client id key
    String client_id_key = OAUTH_CLIENT_ID + configHost.getHost();
    if( !wallet.contains(client_id_key)) {
      throw new ConfigurationWalletException(configWalletPath, client_id_key);
    }
    // see if there's client secret key
    String client_secret_key =  OAUTH_CLIENT_SECRET + configHost.getHost();
    if( !wallet.contains(client_secret_key)) {
      throw new ConfigurationWalletException(configWalletPath, client_secret_key);
    }    
  }
  
  private void validateWalletExplicitGrantType(Wallet wallet, URI configHost, String configWalletPath, String grant_type_key) throws WalletException, ConfigurationWalletException {
    // Grant type must be one of client  password grant types

    String grant_type = String.valueOf(wallet.get(grant_type_key));
    // The comparison is exact and case-sensitive. Any other value is rejected, and the exception
    // reports it.
    if(grant_type.equals(OAUTH_GRANT_TYPE_CLIENT_CREDENTIALS) ) {
       validateWalletClientCredentials(wallet, configHost, configWalletPath);
    } else if(grant_type.equals(OAUTH_GRANT_TYPE_PASSWORD) ){
      validateWalletPassword(wallet,configHost, configWalletPath);
    } else {
      // Not client credentials or password unknown 
      throw new ConfigurationWalletException(configWalletPath, grant_type_key,grant_type);
    }
    
  }
  
  private void validateWalletImplicitGrantType(Wallet wallet, URI configHost, String configWalletPath) throws ConfigurationWalletException {
    String username_key = OAUTH_USERNAME + configHost.getHost();
    // With no grant type given, the presence of a username entry selects the password grant;
    // otherwise client id and secret are required.
    if( !wallet.contains(username_key)) {
      validateWalletClientCredentials(wallet, configHost, configWalletPath);
    } else {
      // there is username entry assume password fields (if not it is implcitly client credentials) 
      validateWalletPassword(wallet, configHost, configWalletPath);
    }   
  }
  
  private void validateWalletPassword(Wallet wallet, URI configHost, String configWalletPath) throws ConfigurationWalletException {

    String username_key = OAUTH_USERNAME + configHost.getHost();
    if( !wallet.contains(username_key)) {
      throw new ConfigurationWalletException(configWalletPath, username_key);
    }
    String password_key =  OAUTH_PASSWORD + configHost.getHost();
    if( !wallet.contains(password_key)) {
      throw new ConfigurationWalletException(configWalletPath, password_key);
    }
  }

  
  @Override 
  public final String toString(){

    // Secret values are shown as fixed asterisks, so the text never carries them. A null value
    // prints as "name=" with nothing after it.
    StringBuilder b = new StringBuilder();
    b.append("{"); //$NON-NLS-1$
    Iterator<String> iter = propertyNames().iterator();
    while(iter.hasNext()) {
      String name = iter.next();
      TextOrTextSecret value = getTextOrTextSecret(name);

      b.append(name);
      b.append("="); //$NON-NLS-1$
      if( value != null) {
        if(value.isSecret()) {
          b.append("*********"); //$NON-NLS-1$
        } else {
          b.append(value.getText());
        }
      }
      if(iter.hasNext()) {
        b.append(", "); //$NON-NLS-1$
      }
    }
    b.append("}"); //$NON-NLS-1$
    return b.toString();
  }
}
