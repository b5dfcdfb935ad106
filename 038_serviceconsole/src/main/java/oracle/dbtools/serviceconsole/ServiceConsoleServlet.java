/*
 * Forwards service console requests for a tenant and database to a remote broker and relays its
 * reply. Dispatch annotations route each path under URI to doGet or doPost, and both call
 * forwardRequest. forwardRequest joins the matched template's name with the HTTP method to look up
 * a TargetAPI in TARGET_API, which gives the broker path, the query parameters passed through and
 * the headers copied. Tenant and database come from request headers, and the broker base and
 * proxied request come from RemoteConfiguration. An ECID is reused or created. Success, 400 and
 * 404 replies are copied back; other statuses become an internal server error.
 */
package oracle.dbtools.serviceconsole;

import jakarta.inject.Inject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.common.hyperlinks.Hyperlink;
import oracle.dbtools.common.hyperlinks.Hyperlinks;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.conf.remote.RemoteServiceConsoleException;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.ecid.ECIDs;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebResponse;

/**
 * This servlet provides service console related services for a given tenancy/database.
 * 
 *
 */
@Provides
@RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.ResourceModules") // All services provided by this servlet require the ResourceModules privilege
@EnabledBy("feature.serviceconsole")
@Dispatches (
		{
			// resource management
			@PathTemplate(name = ServiceConsoleServlet.RESOURCE_MANAGEMENT_RULES, value = ServiceConsoleServlet.URI + "resource_management/rules", methods = {ServiceConsoleServlet.GET, ServiceConsoleServlet.POST}, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleOperator" ),
			
			// session activity
			@PathTemplate(name = ServiceConsoleServlet.SESSION_ACTIVITY, value = ServiceConsoleServlet.URI + "sessions/activity", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor" ),
			@PathTemplate(name = ServiceConsoleServlet.SESSION_ACTIVITY_LATEST, value = ServiceConsoleServlet.URI + "sessions/activity/latest", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor" ),

			// statements
			@PathTemplate(name = ServiceConsoleServlet.STATEMENTS_CANCEL, value = ServiceConsoleServlet.URI + "statements/cancel", methods = { ServiceConsoleServlet.POST }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleOperator" ),
			@PathTemplate(name = ServiceConsoleServlet.STATEMENTS_CURRENT, value = ServiceConsoleServlet.URI + "statements/current", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor" ),
			@PathTemplate(name = ServiceConsoleServlet.STATEMENTS_CURRENT_LATEST, value = ServiceConsoleServlet.URI + "statements/current/latest", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor" ),
			@PathTemplate(name = ServiceConsoleServlet.STATEMENTS_MONITORED, value = ServiceConsoleServlet.URI + "statements/monitored", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor" ),
			@PathTemplate(name = ServiceConsoleServlet.STATEMENTS_QUEUED, value = ServiceConsoleServlet.URI + "statements/queued", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor" ),
			@PathTemplate(name = ServiceConsoleServlet.STATEMENTS_QUEUED_LATEST, value = ServiceConsoleServlet.URI + "statements/queued/latest", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor" ),
			@PathTemplate(name = ServiceConsoleServlet.STATEMENTS_RESPONSE_TIME, value = ServiceConsoleServlet.URI + "statements/response_time", methods = ServiceConsoleServlet.GET, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor" ),

			// utilization
			@PathTemplate(name = ServiceConsoleServlet.UTILIZATIONS_CPU, value = ServiceConsoleServlet.URI + "utilization/cpu", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor" ),
			@PathTemplate(name = ServiceConsoleServlet.UTILIZATIONS_CPU_LATEST, value = ServiceConsoleServlet.URI + "utilization/cpu/latest", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor" ),
			@PathTemplate(name = ServiceConsoleServlet.UTILIZATIONS_OCPU, value = ServiceConsoleServlet.URI + "utilization/ocpu", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor" ),
			@PathTemplate(name = ServiceConsoleServlet.UTILIZATION_STORAGE, value = ServiceConsoleServlet.URI + "utilization/storage", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor"),
			@PathTemplate(name = ServiceConsoleServlet.UTILIZATION_STORAGE_USED, value = ServiceConsoleServlet.URI + "utilization/storage_used", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor"),
			@PathTemplate(name = ServiceConsoleServlet.UTILIZATIONS_CPUS, value = ServiceConsoleServlet.URI + "utilizations/cpus", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor"),

			
			// transactions
			@PathTemplate(name = ServiceConsoleServlet.TRANSACTIONS, value = ServiceConsoleServlet.URI + "transactions", methods = { ServiceConsoleServlet.GET }, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleMonitor" ),

			// Login 
			@PathTemplate(name = ServiceConsoleServlet.LOGIN, value = ServiceConsoleServlet.URI + "login", methods = ServiceConsoleServlet.POST, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ResourceModules"),

			// Wallets
			@PathTemplate(name = ServiceConsoleServlet.WALLETS, value = ServiceConsoleServlet.URI + "wallets", methods = ServiceConsoleServlet.POST, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleOperator"),

			// Workloads
			@PathTemplate(name = ServiceConsoleServlet.WORKLOADS, value = ServiceConsoleServlet.URI + "workloads", methods = ServiceConsoleServlet.POST, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleOperator"),

			// Patching
			@PathTemplate(name = ServiceConsoleServlet.EARLY_PATCH_AUTO_REPLAYS, value = ServiceConsoleServlet.URI + "early_patch_auto_replays", methods = {ServiceConsoleServlet.GET, ServiceConsoleServlet.POST}, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleOperator"),

			// Clones
			@PathTemplate(name = ServiceConsoleServlet.CLONES, value = ServiceConsoleServlet.URI + "clones", methods = ServiceConsoleServlet.GET, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleOperator"),

			// Captures And Replays
			@PathTemplate(name = ServiceConsoleServlet.CAPTURESANDREPLAYS, value = ServiceConsoleServlet.URI + "capturesandreplays", methods = ServiceConsoleServlet.GET, requiresPrivilege = "oracle.dbtools.auth.privileges.builtin.ConsoleOperator")
		}
		)
public class ServiceConsoleServlet extends HttpServlet {

	// Receives the info line written before each broker call and the warnings for non-success
	// replies.
	private final Log log;
	// Supplies the broker base URI and turns resolved links into requests through reverseProxy.
	private final RemoteConfiguration remoteConfiguration;
	// Resolves which dispatch template an incoming request matched.
	private final PathTemplates pathTemplates;
	// Extracts an ECID the caller sent, if there is one.
	private final ECIDs ecids;

    // Prefix of every dispatched path, so changing it moves all endpoints together.
    protected static final String URI = "_/serviceconsole/";

	// Base for the monitoring, resource management, login and wallet endpoints in TARGET_API.
	private static final String TARGET_BASE_PATH = "broker/pdbcs/public/v1/";
	// Base for the workloads, early patch auto replays, clones and captures and replays endpoints.
	private static final String TARGET_PRIVATE_BASE_PATH = "broker/pdbcs/private/v1/";
	
	// Incoming header names that carry the tenant and database; their values fill the {tenant} and
	// {database} placeholders of the target path.
	private static final String TENANT_NAME = "tenant-name";
	private static final String DATABASE_NAME = "database-name";
	
	// Each template name is the name of a dispatch template. With GET or POST appended, it is also
	// the key of its TARGET_API entry, for example resourceManagementRulesGET.
	protected static final String RESOURCE_MANAGEMENT_RULES = "resourceManagementRules";
	
	protected static final String SESSION_ACTIVITY = "sessionActivity";
	protected static final String SESSION_ACTIVITY_LATEST = "sessionActivityLatest";

	protected static final String STATEMENTS_CANCEL = "statementsCancel";
	protected static final String STATEMENTS_CURRENT = "statementsCurrent";
	// The key is built from the value, not from the constant name, so the annotation and the map
	// stay in step as long as both use this constant.
	protected static final String STATEMENTS_CURRENT_LATEST = "satementsCurrentLatest";
	protected static final String STATEMENTS_MONITORED = "statementsMonitored";
	protected static final String STATEMENTS_REPORT = "statementsReport";
	protected static final String STATEMENTS_XMLREPORT = "statementsXMLReport";
	protected static final String STATEMENTS_QUEUED = "statementsQueued";
	protected static final String STATEMENTS_QUEUED_LATEST = "statementsQueuedLatest";
	protected static final String STATEMENTS_RESPONSE_TIME = "statementsResponseTime";
	
	protected static final String UTILIZATIONS_CPU = "utilizationsCPU";
	protected static final String UTILIZATIONS_CPU_LATEST = "utilizationsCPULatest";
	protected static final String UTILIZATIONS_OCPU = "utilizationsOCPU";
	protected static final String UTILIZATION_STORAGE = "utilizationStorage";
	protected static final String UTILIZATION_STORAGE_USED = "utilizationStorageUsed";
	protected static final String UTILIZATIONS_CPUS = "utilizationsCPUs";

	protected static final String TRANSACTIONS = "transactions";

	protected static final String LOGIN = "login";
	
	protected static final String WALLETS = "wallets";
	
	protected static final String WORKLOADS = "workloads";

	protected static final String EARLY_PATCH_AUTO_REPLAYS = "early_patch_auto_replays";
	
	protected static final String CLONES = "clones";
	
	protected static final String CAPTURESANDREPLAYS = "capturesandreplays";
	
	// Used both in the dispatch methods lists and as the key suffix in TARGET_API, so the two must
	// stay identical.
	protected static final String GET = "GET";
	protected static final String POST = "POST";
	
	// Prefix of the info log line written before each broker call.
	private static final String REQUEST_TO_BROKER_SERVICE_CONSOLE_MSG = "Request to Broker Service Console:";

	/**
	 * Constructor invoked by dependency injection.
	 */
	@Inject
	public ServiceConsoleServlet(
			PathTemplates pathTemplates,
			Connection connection,
			Log log,
			RemoteConfiguration remoteConfiguration,
			ECIDs ecids) {
		this.pathTemplates = pathTemplates;
		this.log = log;
		this.remoteConfiguration = remoteConfiguration;
		this.ecids = ecids;
	}


	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Only GET and POST are implemented, and both share forwardRequest, which picks the
		// endpoint by template name plus method.
		forwardRequest(HttpMethod.GET, req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Same path as doGet; forwardRequest streams the POST body on to the broker.
		forwardRequest(HttpMethod.POST, req, resp);
	}

	/**
	 * Forward the given request
	 */
	private void forwardRequest(
			HttpMethod method,
			HttpServletRequest req,
			HttpServletResponse resp) 
					throws IOException {
		// The match supplies the template name, used below to pick the TargetAPI. It also supplies
		// the parameters that getParameters filters into the query string.
		PathTemplateMatch reqPath = matchedTemplate(req);
		// Tenant and database are taken from the tenant-name and database-name request headers,
		// not from the path; a missing header gives null here.
		String databaseName = req.getHeader(DATABASE_NAME);
		String tenantName = req.getHeader(TENANT_NAME);

		// get remote configuration base URI
		URI remoteConfigurationBase = remoteConfiguration.getRemoteConfigurationBase();
		
		// look up the target API for the matched template and method
		TargetAPI targetAPI = TARGET_API.get(reqPath.name() + method);

		// targetAPI is keyed by name plus the method's string form, such as sessionActivityGET. If
		// that form differs from the GET/POST suffixes, or a dispatched pair has no entry,
		// targetAPI is null and this line throws. The URI is base plus target path plus query
		// string. Placeholders stay unresolved here, so the link is marked templated. For example,
		// sessionActivity GET with offset=0 gives
		// <base>broker/pdbcs/public/v1/service_console/tenants/{tenant}/databases/{database}/sessions/activity?offset=0.
		Hyperlink link = Hyperlinks.linkBuilder("search", remoteConfigurationBase.toURL().toString() + targetAPI.getURI() + getParameters(targetAPI.getQueryParameterNames(), reqPath.parameters())).templated(true).method(method).build();
		// The alternating name/value array supplies the header values for the tenant and database
		// placeholders.
		Hyperlink actual = link.encode(new String[] {"tenant", tenantName, "database", databaseName});

		// RemoteConfiguration turns the resolved link into a WebRequest aimed at the broker; the
		// steps below only add to it.
		WebRequest remoteRequest = remoteConfiguration.reverseProxy(actual);
		
		// create or extract ECID
		Optional<ECID> existingEcid = ecids.external(req);
		// An ECID the caller sent is reused so broker logs can be matched to this request;
		// otherwise a fresh random one is generated.
		ECID ecid = existingEcid.isPresent() ? existingEcid.get(): ECID.random();

		// forward the request as is to the broker service console
		WebRequest.Builder webRequestBuilder = remoteRequest.modify()
			.ecid(ecid)
			.headers(getRequestHeaders(targetAPI, req));
				
		// Only methods that carry a body pass one on. Content-Type is then always
		// application/json, whatever the caller sent, because getRequestHeaders never copies it.
		if(HttpMethod.hasBody(method)) {
			// The servlet input stream is handed over unread, so nothing earlier in this method
			// may consume it.
			webRequestBuilder = webRequestBuilder.body(req.getInputStream());
			webRequestBuilder.setHeader("Content-Type", "application/json");
		}
		
		WebRequest withECID = webRequestBuilder.build();
		// Logged before the call, so the entry exists even if the call itself fails.
		log.info(REQUEST_TO_BROKER_SERVICE_CONSOLE_MSG + getLogMsg(withECID));
		// The call waits for the broker's reply; its status decides which branch below runs.
		WebResponse remoteResponse = withECID.call();
	
		// 200, 201 and 202 are relayed unchanged: status first, then headers, then the whole body,
		// which is read into memory.
		if(remoteResponse.status() == HttpURLConnection.HTTP_OK
				|| remoteResponse.status() == HttpURLConnection.HTTP_CREATED
				|| remoteResponse.status() == HttpURLConnection.HTTP_ACCEPTED) {
			
	        // forward the response as is from the broker service console
	        resp.setStatus(remoteResponse.status());
	        // Status and headers must be set before writing to the output stream, because writing
	        // can commit the response and later headers would be lost.
	        setResponseHeaders(resp, remoteResponse);
			resp.getOutputStream().write(remoteResponse.body().readAllBytes());
			resp.getOutputStream().flush();	
		} else if(remoteResponse.status() == HttpURLConnection.HTTP_BAD_REQUEST) {
			// A 400 is relayed like a success, but it is logged as a warning first so broker-side
			// rejections show up locally.
			log.warning(new RemoteServiceConsoleException(remoteResponse));
	        resp.setStatus(remoteResponse.status());
	        setResponseHeaders(resp, remoteResponse);
			resp.getOutputStream().write(remoteResponse.body().readAllBytes());
			resp.getOutputStream().flush();
		} else if(remoteResponse.status() == HttpURLConnection.HTTP_NOT_FOUND) {
	        // A 404 is relayed unchanged without logging.
	        resp.setStatus(remoteResponse.status());
	        setResponseHeaders(resp, remoteResponse);
			resp.getOutputStream().write(remoteResponse.body().readAllBytes());
			resp.getOutputStream().flush();
		}
		else {
			// Every other status, such as 401 or 500, is logged and replaced by an internal server
			// error. The broker's status and body therefore never reach the client.
			log.warning(new RemoteServiceConsoleException(remoteResponse));
			// do not let the errors from the service console back out of the broker
			throw new InternalServerException();
		}
	}
	
	// Builds the log suffix ecid:method:requestUri. The URI already has the tenant and database
	// filled in.
	private String getLogMsg(WebRequest webRequest) {
		StringBuilder sb = new StringBuilder();
		sb.append(webRequest.ecid());
		sb.append(":");
		sb.append(webRequest.method());
		sb.append(":");
		sb.append(webRequest.requestUri());
		return sb.toString();
	}

	// Builds the query string only from request parameters the target declares, in the target's
	// declared order, and drops any others. With declared offset, limit, start_time and request
	// parameters limit=10 and foo=1, the result is ?limit=10.
	private String getParameters(List<String> targetParameters, MultiMap<String, String> requestParameters) {
		// No declared names or no request parameters gives an empty string, so the target URI is
		// used without a query.
		if((targetParameters == null || targetParameters.isEmpty()) || (requestParameters == null || requestParameters.isEmpty())) {
			return "";
		} 
		
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String targetParameter: targetParameters) {
			if(requestParameters.containsKey(targetParameter)) {
				// The first pair appended gets ?, and every later pair gets &, however many
				// declared names were skipped before it.
				if (first) {
					sb.append("?");
				} else {
					sb.append("&");
				}
				first = false;
				// The value is converted with String.valueOf and URL-encoded as UTF-8. The name is
				// appended as is, since declared names are fixed literals.
				sb.append(targetParameter + "=" + URLEncoder.encode(String.valueOf(requestParameters.get(targetParameter)), StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}


	// Copies every broker response header onto the servlet response, one value per name as
	// returned by header(name). setHeader replaces anything already set under that name.
	private void setResponseHeaders(HttpServletResponse resp, WebResponse remoteResponse) {
		for (String headerName: remoteResponse.headerNames()) {
			resp.setHeader(headerName, remoteResponse.header(headerName));
		}
	}


	// Collects every value the incoming request carries for each header the target allows. Other
	// incoming headers, including credentials or cookies, are not copied by this method.
	private MultiMap<String, String> getRequestHeaders(TargetAPI targetAPI, HttpServletRequest req) {
		ImmutableMultiMap.Builder<String, String> multiMapBuilder = Immutables.<String, String> multiMaps().builder();
    
	    for (String targetHeader: targetAPI.getHeaders()) {
	    	// A header the request lacks contributes no values.
	    	Enumeration<String> headerValues = req.getHeaders(targetHeader);
	    	
	    	while (headerValues.hasMoreElements()) {
	    		// Repeated headers keep every value, added under the same name in arrival order.
	    		multiMapBuilder.add(targetHeader, headerValues.nextElement());
	    	}
	    }
		return multiMapBuilder.build();
	}


	// Delegates to the injected PathTemplates. The match's name is one of the dispatch template
	// names, which are also the prefixes of the TARGET_API keys.
	protected PathTemplateMatch matchedTemplate(HttpServletRequest req) {
		return pathTemplates.matchedTemplate(req);
	}

	/**
     * Used in getting the target URI based on the request.
     */
    protected static final Map<String, TargetAPI> TARGET_API = Immutables.<String, TargetAPI> maps().builder()
    		
    		// resource management
			.add( ServiceConsoleServlet.RESOURCE_MANAGEMENT_RULES + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/resource_management/rules")
		  		  	.queryParameterNames("last_seen_granule_time", "last_seen_granule_chunk_number", "reset")
		  		  	.build())
			.add( ServiceConsoleServlet.RESOURCE_MANAGEMENT_RULES + ServiceConsoleServlet.POST,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/resource_management/rules")
		  		  	.build())
			
			// session activity
			.add( ServiceConsoleServlet.SESSION_ACTIVITY + ServiceConsoleServlet.GET,
			  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/sessions/activity")
			  		  	.queryParameterNames("offset", "limit", "start_time", "end_time", "last_seen_granule_time", "last_seen_granule_chunk_number")
			  		  	.build())
			.add( ServiceConsoleServlet.SESSION_ACTIVITY_LATEST + ServiceConsoleServlet.GET,
			  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/sessions/activity/latest")
			  		  	.queryParameterNames("offset", "limit", "start_time", "end_time", "last_seen_granule_time", "last_seen_granule_chunk_number")
			  		  	.build())
			
			// statements
			.add( ServiceConsoleServlet.STATEMENTS_CANCEL + ServiceConsoleServlet.POST,
		  		  TargetAPI.builder(
		  				  TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/statements/cancel")
		  		  	.build())
			
			.add( ServiceConsoleServlet.STATEMENTS_CURRENT + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/statements/current")
		  		  	.queryParameterNames("offset", "limit", "start_time", "end_time", "last_seen_granule_time", "last_seen_granule_chunk_number")
		  		  	.build())
			.add( ServiceConsoleServlet.STATEMENTS_CURRENT_LATEST + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/statements/current/latest")
		  		  	.queryParameterNames("offset", "limit", "start_time", "end_time", "last_seen_granule_time", "last_seen_granule_chunk_number")
		  		  	.build())
			.add( ServiceConsoleServlet.STATEMENTS_MONITORED + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/statements/monitored")
		  		  	.queryParameterNames("offset", "limit", "orderBy", "last_seen_granule_time", "last_seen_granule_chunk_number")
		  		  	.build())
			.add( ServiceConsoleServlet.STATEMENTS_QUEUED + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/statements/queued")
		  		  	.queryParameterNames("offset", "limit", "start_time", "end_time", "last_seen_granule_time", "last_seen_granule_chunk_number")
		  		  	.build())
			.add( ServiceConsoleServlet.STATEMENTS_QUEUED_LATEST + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/statements/queued/latest")
		  		  	.queryParameterNames("offset", "limit", "start_time", "end_time", "last_seen_granule_time", "last_seen_granule_chunk_number")
		  		  	.build())
			.add( ServiceConsoleServlet.STATEMENTS_RESPONSE_TIME + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/statements/response_time")
		  		  	.queryParameterNames("offset", "limit", "last_seen_granule_time", "last_seen_granule_chunk_number")
		  		  	.build())
			
			// utilization
			.add( ServiceConsoleServlet.UTILIZATIONS_CPU + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/utilization/cpu")
		  		  	.queryParameterNames("offset", "limit", "start_time", "end_time", "last_seen_granule_time", "last_seen_granule_chunk_number")
		  		  	.build())
			.add( ServiceConsoleServlet.UTILIZATIONS_CPU_LATEST + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/utilization/cpu/latest")
		  		  	.queryParameterNames("offset", "limit", "start_time", "end_time", "last_seen_granule_time", "last_seen_granule_chunk_number")
		  		  	.build())
			.add( ServiceConsoleServlet.UTILIZATIONS_OCPU + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/utilization/ocpu")
		  		  	.queryParameterNames("offset", "limit", "start_time", "end_time", "external_application")
		  		  	.build())
			.add( ServiceConsoleServlet.UTILIZATION_STORAGE + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/utilization/storage")
		  		  	.build())
			.add( ServiceConsoleServlet.UTILIZATION_STORAGE_USED + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/utilization/storage_used")
		  		  	.build())
			.add( ServiceConsoleServlet.UTILIZATIONS_CPUS + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/utilizations/cpus")
		  		  	.queryParameterNames("offset", "limit", "start_time", "end_time")
		  		  	.build())
			
			// transactions
			.add( ServiceConsoleServlet.TRANSACTIONS + ServiceConsoleServlet.GET,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "service_console/tenants/{tenant}/databases/{database}/transactions")
		  		  	.queryParameterNames("offset", "limit", "start_time", "end_time", "last_seen_granule_time", "last_seen_granule_chunk_number")
		  		  	.build())
		  	
			// login
			.add( ServiceConsoleServlet.LOGIN + ServiceConsoleServlet.POST,
		  		  TargetAPI.builder(TARGET_BASE_PATH + "tenants/{tenant}/databases/{database}/" + ServiceConsoleServlet.LOGIN)
		  		  	.additionalHeaders("X-Real-IP", "User-Agent")
		  		  	.build())
			
			//wallet
			.add( ServiceConsoleServlet.WALLETS + ServiceConsoleServlet.POST,
			  		  TargetAPI.builder(TARGET_BASE_PATH + "tenants/{tenant}/databases/{database}/wallets").build())
			//workload		
			.add( ServiceConsoleServlet.WORKLOADS + ServiceConsoleServlet.POST,
			  		  TargetAPI.builder(TARGET_PRIVATE_BASE_PATH + "tenants/{tenant}/databases/{database}/workloads").build())
			
			//patching
			.add( ServiceConsoleServlet.EARLY_PATCH_AUTO_REPLAYS + ServiceConsoleServlet.POST,
	  		  TargetAPI.builder(TARGET_PRIVATE_BASE_PATH + "tenants/{tenant}/databases/{database}/early_patch_auto_replays").build())
			.add( ServiceConsoleServlet.EARLY_PATCH_AUTO_REPLAYS + ServiceConsoleServlet.GET,
	  		  TargetAPI.builder(TARGET_PRIVATE_BASE_PATH + "tenants/{tenant}/databases/{database}/early_patch_auto_replays")
	  		  	.queryParameterNames("cloud_database_name")
	  		  	.build())
			
			//clones
			.add( ServiceConsoleServlet.CLONES + ServiceConsoleServlet.GET,
	  		  	TargetAPI.builder(TARGET_PRIVATE_BASE_PATH + "tenants/{tenant}/databases/{database}/clones")
	  		  		.queryParameterNames("type")
	  		  		.build())
			
			//captures and replays
			.add( ServiceConsoleServlet.CAPTURESANDREPLAYS + ServiceConsoleServlet.GET,
	  		  	TargetAPI.builder(TARGET_PRIVATE_BASE_PATH + "tenants/{tenant}/databases/{database}/capturesandreplays")
	  		  		.build())
			
  		  	.build();

    private static final long serialVersionUID = -5776217701544773005L;
    
    // Describes one broker endpoint: its path relative to the remote base, the query parameter
    // names it accepts and the request headers to copy to it. Instances are created only through
    // Builder and are held in TARGET_API.
    static class TargetAPI {
    	/**
    	 * Relative path containing the {tenant} and {database} placeholders.
    	 */
    	private final String uri;
    	/**
    	 * Never null; it is empty when the endpoint takes no query parameters, which makes
    	 * getParameters return an empty string.
    	 */
    	private final List<String> queryParameterNames;
    	/**
    	 * Always starts with User-Agent and resource-id-header, followed by any additional
    	 * headers.
    	 */
    	private final List<String> headers;
    	
    	private TargetAPI(String uri, List<String> queryParameterNames, List<String> additionalHeaders) {
    		this.uri = uri;
    		this.queryParameterNames = queryParameterNames;
    		// The two default headers are added for every endpoint, so additionalHeaders only
    		// needs to name extras such as X-Real-IP.
    		List<String> supportedHeaders = new ArrayList<>();
    		supportedHeaders.add("User-Agent");
    		supportedHeaders.add("resource-id-header");
    		supportedHeaders.addAll(additionalHeaders);
    		this.headers = supportedHeaders;
    	}
    	
		String getURI() {
			return this.uri;
		}
		
		/**
		 * The list is a fixed-size view from Arrays.asList, so callers must not add to or remove
		 * from it.
		 */
		List<String> getQueryParameterNames() {
			return this.queryParameterNames;
		}
		
		List<String> getHeaders() {
			return this.headers;
		}
    	
    	/**
    	 * Entry point for building a TargetAPI; uri is required and everything else is optional.
    	 */
    	public static Builder builder(String uri) {
    		return new Builder(uri);
    	}
		
		static class Builder {
			private final String uri;
			/**
			 * Both arrays default to empty, so build never hands null lists to TargetAPI.
			 */
			private String[] queryParameterNames = {};
			private String[] additionalHeaders = {};
			
			Builder(String uri) {
				this.uri = uri;
			}

			/**
			 * Replaces rather than appends any names set earlier; calling it twice keeps only the
			 * second list.
			 */
			public Builder queryParameterNames(String... queryParameterNames) {
				this.queryParameterNames = queryParameterNames;
				return this;
			}
			
			/**
			 * Also replaces earlier values; the result is appended after the two default headers.
			 */
			public Builder additionalHeaders(String... additionalHeaders) {
				this.additionalHeaders = additionalHeaders;
				return this;
			}
			
			public TargetAPI build() {
				// Arrays.asList wraps the arrays without copying, so the varargs arrays become the
				// lists' backing storage.
				return new TargetAPI(this.uri, Arrays.asList(this.queryParameterNames), Arrays.asList(this.additionalHeaders));
			}
		}
    }
}
