/*
 * Before a REST request is dispatched, and only when the feature is enabled, this filter takes a
 * database connection from the request's services and reads the JavaScript task rows whose path
 * column matches the request path. It runs each task's source in a JavaScript engine, binding a
 * JSON description of the request and a DBUtil. Any non-null script result is written back through
 * a stored procedure. A JSON request body is buffered first, so it can be parsed into the
 * description and then replayed to the chain through a rebuilt request. Whether "task.schema" is
 * configured selects the legacy or the current table, column and procedure names in DBObjectNames.
 */
package oracle.dbtools.rest.resource;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.buffers.BufferHandle;
import oracle.dbtools.common.buffers.Buffers;
import oracle.dbtools.common.di.MissingDependencyException;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.polyglot.JavaScriptEngines;
import oracle.dbtools.common.pools.NamedConnections;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;
import oracle.dbtools.http.servlet.ImmutableHttpServletRequest;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.polyglot.JavaScriptEngine;

/**
 *
 * Filter that fires registered JS tasks prior dispatching any REST call.
 *
 */
@Priority(ring=4)
@Provides(Filter.class)
public class EnvoyPreDispatchFilter extends HttpFilter {

	/**
	 * True when the feature flag is set or when "js.allowExperimentalOptions" has any value; when
	 * false the filter only passes the request on.
	 */
	private final boolean enabled;
	/**
	 * When true, a failing task query or script turns into an InternalServerException; when false,
	 * the failure is only logged.
	 */
	private final boolean blockOnError;
	/**
	 * Set only when "task.schema" is configured; it picks the legacy query and object names
	 * everywhere else in the class.
	 */
	private final boolean isLegacy;

	private final Log log;
	private final JavaScriptEngines javaScriptEngines;
	private final ObjectMapper objectMapper;
	private final ServletRequests servletRequests;
	private final String taskSchema;

	@Inject
	EnvoyPreDispatchFilter(Log log, JavaScriptEngines javaScriptEngines, ObjectMapper objectMapper, SecureConfiguration conf, @Named("feature.predispatchTasks") boolean predispatchTasksEnabled) {
		this.log = log;
		this.javaScriptEngines = javaScriptEngines;
		this.servletRequests = ServletRequests.getInstance();
		
		this.objectMapper = objectMapper;

		String schemaFromLegacyConfig = conf.get("task.schema");
		this.isLegacy = schemaFromLegacyConfig != null;
		// Without a legacy schema setting, tasks are read from ORDS_METADATA.
		this.taskSchema = isLegacy? schemaFromLegacyConfig:"ORDS_METADATA";
		this.enabled = predispatchTasksEnabled
			|| null != conf.get("js.allowExperimentalOptions");
		// Boolean.valueOf ignores case, so "TRUE" enables blocking while any other text, such as
		// "yes", disables it.
		this.blockOnError = Boolean.valueOf(conf.get("js.blockOnError", "true"));
	}

	@Override
	protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (enabled) {
			// A null connection, like a disabled filter, falls through to the plain chain call at
			// the end.
			Connection conn = connection(request);
			if (null != conn) {
				try {
					log.fine("EnvoyPreDispatchFilter connection: " + conn.getMetaData().getUserName());
					JavaScriptEngine engine = javaScriptEngines.get(request);
					List<EnvoyTask> tasks = tasks(request, conn);
					if (tasks.size() > 0) {
						DBUtil dbUtil = DBUtil.getInstance(conn);
						BufferHandle bufferHandle = null;
						// The body is buffered only for JSON content; the boundary parameter is
						// removed before matching. Buffering consumes the original input stream,
						// which is why the request is rebuilt below.
						if (null != request.getContentType()) {
							ContentType contentType = ContentType.contentType(request.getContentType()).removeParameter("boundary");
							if (contentType.matches(ContentTypes.JSON)) {
								bufferHandle = Buffers.buffer(request.getInputStream());
							}
						}
						String requestJSON = requestJSON(request, bufferHandle);
						// Tasks run in result-set order. With blockOnError set, a failing script
						// throws and the later tasks do not run.
						for (EnvoyTask task : tasks) {
							run(engine, task, dbUtil, requestJSON);
						}
						// The original stream was drained into the buffer, so the chain gets a
						// copy of the request whose body is read again from the buffer.
						if (null != bufferHandle) {
							// clone the request
							HttpServletRequestBuilder requestBuilder = ((ImmutableHttpServletRequest)request).modify();
							try (InputStream requestBodyInputStream = bufferHandle.getStream()) {
								// reset the content
								requestBuilder.body(requestBodyInputStream);
								chain.doFilter(requestBuilder.build(), response);
							}
							// Returning here stops the request from being passed down the chain a
							// second time.
							return;
						}
					}
				} catch (SQLException ex) {
					// A database error is logged and the request continues unfiltered.
					log.warning("SQLException in EnvoyPreDispatchFilter doFilter for " + request.getPathInfo() + " request. " + ex.getMessage());
					log.warning(ex);
				}
			}
		}
		chain.doFilter(request, response);
	}

	/**
	 * Tries the ORDS-enabled connection first, then the PL/SQL-constrained one; returns null when
	 * neither can be acquired.
	 */
	private Connection connection(HttpServletRequest request) {
		// try the ORDS enabled connection
		try {
			return (Connection)servletRequests.services(request).acquire(NamedConnections.NAMED_ORDS_ENABLED);
		} catch (MissingDependencyException e) {
			// no such connection available
		}
		// try the PL/SQL constrained connection
		try {
			return (Connection)servletRequests.services(request).acquire(NamedConnections.NAMED_PLSQL_CONSTRAINT);
		} catch (MissingDependencyException e) {
			// no such connection available
		}
		return null;
	}

	private String requestJSON(HttpServletRequest request, BufferHandle bufferHandle) {
		Map<String, Object> requestMap = new HashMap<>();
		requestMap.put("ctxPath", request.getContextPath());
		requestMap.put("method", request.getMethod());
		requestMap.put("remoteUser", request.getRemoteUser());
		requestMap.put("queryString", request.getQueryString());
		requestMap.put("uri", request.getRequestURI());
		requestMap.put("params",request.getParameterMap());
		Map<String,String[]> headerMap = new HashMap<>();
		// Headers are collected as arrays, because one name can carry several values.
		List<String> headerNames = Iterables.asList(Iterables.iterable(request.getHeaderNames()));
		for(String headerName:headerNames) {
			headerMap.put(headerName, Iterables.asArray(Iterables.iterable(request.getHeaders(headerName)), new String[0]));
		}
		requestMap.put("headers", headerMap);

		// Parsed again with its parameters kept, unlike the match in doFilter.
		ContentType contentType = ContentType.contentType(request.getContentType());
		if (null != bufferHandle && null != contentType) {
			if (ContentTypes.JSON.matches(contentType)) {
				requestBody(contentType, bufferHandle, requestMap);
			}
		}
		try {
			return objectMapper.writeValueAsString(requestMap);
		} catch (JsonProcessingException e) {
			log.fine("JsonProcessingException in EnvoyPreDispatchFilter while trying to build a JSON representation of the request object.");
			log.fine(e);
		}
		// Used when serialization fails, so scripts always receive a JSON string.
		return "{}";
	}

	/**
	 * The body must be a JSON object. An array or an unparseable body raises an IOException, and
	 * the map then has no "body" key.
	 */
	private void requestBody(ContentType contentType, BufferHandle bufferHandle, Map<String, Object> requestMap){
		if (ContentTypes.JSON.matches(contentType)) {
			try (InputStream inputStream = bufferHandle.getStream()) {
				requestMap.put("body", objectMapper.readValue(inputStream, new TypeReference<Map<String, Object>>() {}));
			} catch (IOException e) {
				log.fine("IOException in EnvoyPreDispatchFilter while trying to build a JSON representation of the body from the request object.");
				log.fine(e);
			}
		}
	}

	/**
	 * Runs a task's script and stores any non-null result in the database.
	 *
	 * @param engine
	 * @param task
	 * @param dbUtil
	 * @param request
	 */
	private void run(JavaScriptEngine engine, EnvoyTask task, DBUtil dbUtil, String request) {
		// Each task gets fresh bindings, so a script's variables do not leak into the next task.
		Bindings bindings = engine.createBindings();
		bindings.put("request", request);
		bindings.put("dbutil",dbUtil);
		try {
			Object evalReturn = engine.eval(task.source, bindings);
			if (null != evalReturn) {
				Map<String, String> binds = new HashMap<>();
				binds.put("scriptName",task.name);
				binds.put("ret", evalReturn.toString());
				String putResultProcedureName = DBObjectNames.get("putResultProcedure", isLegacy);
				// In current mode this runs, for example, "begin
				// ORDS_METADATA.ords_predispatch_results.put_result(:scriptName, :ret); end;" with
				// the result's toString as :ret.
				dbUtil.execute("begin " + taskSchema + "." + putResultProcedureName + "(:scriptName, :ret); end;", binds);
			}
		} catch (ScriptException e) {
			if (blockOnError) {
				// this will cause a error to be returned with the message you passed in
				throw new InternalServerException(e, new Reason[] { Reason.reason("script", Translatables.notTranslatable(e.getMessage())) });
			} else {
				log.fine("ScriptException in EnvoyPreDispatchFilter");
				log.fine(e);
			}
		}
	}

	private List<EnvoyTask> tasks(HttpServletRequest request, Connection conn) {
		List<EnvoyTask> tasks = new ArrayList<>();
            	// The leading "/" is dropped and the path lower-cased, so "/Emp" is compared as
            	// "emp"; a request without path info has no tasks.
            	String pathInfo = request.getPathInfo();
            	// Nothing is queried when there is no path info.
            	if (null == pathInfo) {
            		return tasks;
            	}
            	String trimmedPathInfo = pathInfo.substring(1).toLowerCase();
		// quotes are doubled as the path is placed inside an SQL string literal
		String query = String.format(DBObjectNames.getTaskQuerySQL(this.isLegacy), this.taskSchema, DBObjectNames.get("tableName", this.isLegacy), trimmedPathInfo.replace("'", "''"));

		// The LIKE prefix is only a coarse filter. For path "emp" it also returns rows for
		// "employees", and the loop below then checks each row exactly.
		try (Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(query)) {
				while (rs.next()) {
					String method = rs.getString("method");
					boolean foundMatch = false;
					// A row with a null method matches every HTTP method.
					if (method == null ||
						method.equalsIgnoreCase(request.getMethod())) {

					String contextFilter = rs.getString(DBObjectNames.get("uriPathColumn", isLegacy)).toLowerCase();

					if (contextFilter != null) {
							if (contextFilter.equals(trimmedPathInfo)) {
								foundMatch = true;
							} else if (contextFilter.startsWith(trimmedPathInfo + "?")) {
								String contextFilterQuery = contextFilter.substring(trimmedPathInfo.length()+1);

								if (request.getQueryString() != null && request.getQueryString().toLowerCase().startsWith(contextFilterQuery)) {
									foundMatch = true;
								}
							}
						}
					}
					if(foundMatch) {
						tasks.add(new EnvoyTask(rs.getString(DBObjectNames.get("taskNameColumn", isLegacy)), rs.getString("source")));
					}
				}
		} catch (SQLException e) {
			if (blockOnError) {
				// this will cause a error to be returned with the message you passed in
				throw new InternalServerException(e, new Reason[] { Reason.reason("task", Translatables.notTranslatable(e.getMessage())) });
			} else {
				log.finer("SQLException when reading preflight tasks from DB for " + trimmedPathInfo + " request. " + e.getMessage());
				log.finer(e);
			}
		}
		return tasks;
	}

	/**
	 * POJO to hold the task name and the corresponding JS code to run.
	 */
	@SuppressWarnings("checkstyle:VisibilityModifier")
	class EnvoyTask {
		String name;
		String source;
		EnvoyTask(String name, String source) {
			this.name = name;
			this.source = source;
		}
	}

	/**
	 * Legacy rows are not filtered by status, while current rows must be PUBLISHED.
	 */
	private static final String TASK_QUERY_SQL_OLD = "select trigger_uid, method, context_filter, source from  %s.%s where source_type = 'JavaScript' and lower(context_filter) like '%s%%'";
	private static final String TASK_QUERY_SQL = "select name, method, uri_path, source from  %s.%s where status = 'PUBLISHED' and source_type = 'JavaScript' and lower(uri_path) like '%s%%'";


	/**
	 * Maps logical keys to the legacy or current table, column and procedure names; an unknown key
	 * yields null.
	 */
	static class DBObjectNames {
		static final Map<String, String> objectNames = new HashMap<>();
		static final Map<String, String> legacyObjectNames = new HashMap<>();
		static {
			objectNames.put("tableName",         "USER_ORDS_PREDISPATCH_TASKS");
			objectNames.put("taskNameColumn",    "name");
			objectNames.put("uriPathColumn",     "uri_path");
			objectNames.put("putResultProcedure","ords_predispatch_results.put_result");

			legacyObjectNames.put("tableName",         "catalog_triggers");
			legacyObjectNames.put("taskNameColumn",    "trigger_uid");
			legacyObjectNames.put("uriPathColumn",     "context_filter");
			legacyObjectNames.put("putResultProcedure","ords_graal.put_json");
		}

		public static String get(String key, boolean isLegacy) {
			return isLegacy ? legacyObjectNames.get(key) : objectNames.get(key);
		}

		public static String getTaskQuerySQL(boolean isLegacy) {
			return isLegacy ? TASK_QUERY_SQL_OLD : TASK_QUERY_SQL ;
		}
	}
}
