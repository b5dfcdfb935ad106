/*
 * Handles a POST whose JSON body names a fact table, optional dimension sources and model details,
 * and returns generated analytic view model JSON. doPost parses the body, configures a
 * JDBCAnalyzer with an accuracy fraction, runs one of three analyze variants, builds the model
 * JSON with OavCreator, marks the work complete through UpdateAVModel and writes the result. The
 * injected "ords" connection is used both for the analysis and for the completion update. Any
 * failure is rethrown as a BadRequestException, and onError renders it as a localized JSON error
 * body while the response is still uncommitted.
 */
package oracle.avdesigner;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.json.Json;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReaderFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.util.Collections;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.analysis.jdbc.JDBCAnalyzer;
import oracle.analysis.jdbc.JDBCAnalyzerConfig;
import oracle.analysis.oav.OavCreator;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

@Dispatches(@PathTemplate(value="/_adpavd/_services/autoav/",requiresPrivilege="oracle.dbtools.auth.privileges.builtin.ResourceModules"))
@EnabledBy("feature.sdw")
@Provides
@Priority(5)
public class AutoAV extends HttpServletBase {
	public static final String FACT_TABLE_PARAM = "fact";
	public static final String SOURCES_PARAM = "sources";
	public static final String OWNER_PARAM = "owner";
	public static final String NAME_PARAM = "name";
	public static final String CAPTION_PARAM = "caption";
	public static final String DESCRIPTION_PARAM = "description";
	public static final String CODE_PARAM = "code";
	public static final String ACCURACY_PARAM = "accuracy";
	public static final String PROGRESS_KEY_PARAM = "progresskey";
	public static final String CROSS_SCHEMA_PARAM = "crossschema";
	/** JsonObject reader factory. */
    private static final JsonReaderFactory JSON =
        Json.createReaderFactory(Collections.<String,Object>emptyMap());

    private final Connection conn;
	private final Log log;
    private final JsonFactory jsonFactory;
    private final ObjectMapper jsonMapper;

    private static final long serialVersionUID = 324325728483841L;
	@Inject
	AutoAV(@Named("ords") Connection conn, Log log, ObjectMapper jsonMapper) {
		this.conn=conn;
		this.log=log;
		// The factory creates a generator over the response writer in onError, and the injected
		// mapper serializes the error object through that generator.
		jsonFactory= new JsonFactory();
		this.jsonMapper=jsonMapper;
	}	
	
	/**
	 * doPost calls this only after one of the analyze variants has run on the same analyzer.
	 */
	private String getAVMODELJSON(JDBCAnalyzer jdbcAnalyzer, String name, String caption, String description, String projectCode) throws Exception {
		OavCreator oavCreator = new OavCreator(jdbcAnalyzer);
		String jsonStr = oavCreator.getJson(name, caption, description, projectCode);	
		return jsonStr;
	}

	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String jsonStr="";
		String dataPayload="";
		try {
			dataPayload = getPayloadBody(req);
			// An empty or non-object body makes readObject throw, and getString throws when a key
			// is missing or not a string; the catch below turns either into a bad request.
			JsonObject payloadBody = JSON.createReader(new StringReader(dataPayload)).readObject();
			// Read FACT_TABLE_PARAM
			String factTable=payloadBody.getString(FACT_TABLE_PARAM);
			// Read SOURCES_PARAM
			String   sources=null;
			// isNull throws when the key is absent, so "sources" must be present in the body, if
			// only as JSON null.
			if(!payloadBody.isNull(SOURCES_PARAM)){
				sources=payloadBody.getString(SOURCES_PARAM);
			}

			// A null or empty sources value leaves an empty list; "a,b" becomes ["a","b"], and
			// items are not trimmed, so "a, b" yields " b".
			String[] dimTableList = new String[0];
			if (sources!=null) {
				if (sources.length()>0) {
					dimTableList = sources.split(",");
				}
			}

			String owner = payloadBody.getString(OWNER_PARAM);
			String name = payloadBody.getString(NAME_PARAM);
			String caption = payloadBody.getString(CAPTION_PARAM);
			String description = payloadBody.getString(DESCRIPTION_PARAM);
			String projectCode = payloadBody.getString(CODE_PARAM);
			JsonNumber accuracy=payloadBody.getJsonNumber(ACCURACY_PARAM);
			// The client sends a percentage: 85 becomes 0.85f.
			float accuracyPct = (float) accuracy.doubleValue() / 100;
			String progressKey=null;
			if(!payloadBody.isNull(PROGRESS_KEY_PARAM)){
				progressKey=payloadBody.getString(PROGRESS_KEY_PARAM);
			}
			String crossSchema=null;
			if(!payloadBody.isNull(CROSS_SCHEMA_PARAM)){
				crossSchema=payloadBody.getString(CROSS_SCHEMA_PARAM);
			}
			JDBCAnalyzerConfig conf = new JDBCAnalyzerConfig();
			conf.setAccuracy(accuracyPct);
			JDBCAnalyzer jdbcAnalyzer = new JDBCAnalyzer(conn, factTable, dimTableList, name, conf);
	        // generate the AV JSON
			if(payloadBody.isNull(PROGRESS_KEY_PARAM)){
		        jdbcAnalyzer.analyze();
			}else if(payloadBody.isNull(CROSS_SCHEMA_PARAM)){
		        jdbcAnalyzer.analyze(owner, progressKey);
			}else {
		        jdbcAnalyzer.analyze(crossSchema, progressKey);
			}
			jsonStr = getAVMODELJSON(jdbcAnalyzer,name, caption, description, projectCode);
			// ok we are done
			if(payloadBody.isNull(PROGRESS_KEY_PARAM)){
				UpdateAVModel.markComplete(conn, owner, name);
			}else {
				UpdateAVModel.markComplete(conn, owner, progressKey);
			}
			resp.setContentType(ContentTypes.JSON.toString());
			resp.getWriter().print(jsonStr);
			// Flushing commits the response, after which onError can no longer replace the output.
			resp.flushBuffer();			
		} catch (Exception e) {
			// return error, these are intercepted below by onError
			throw new BadRequestException(e, new Reason[0]);
		}
	}
	@Override
	public boolean onError(HttpServletRequest request, HttpServletResponse response, int statusCode, Throwable cause) throws ServletException, IOException {
		// Status and headers can only be set before commit; a committed response returns false, so
		// the error is reported as not handled.
		if(!response.isCommitted()) {
			// create a json output to pass the message back
			try (JsonGenerator json = jsonFactory.createGenerator( response.getWriter() )) {
				response.setContentType(ContentTypes.JSON.mediaType());
				response.setStatus(statusCode);
				// The error text is localized using the request's locale preference.
				jsonMapper.writeValue(json, AutoAVError.from(LocalePreferences.INSTANCE.preference(request),cause));
				return true;
			}  catch (IOException e) {
				// log it and report the error as not handled
				log.fine(e);
			}
		}
		return false;
	}
	
	/**
	 * Lines are joined without their terminators; JSON tolerates this because raw line breaks may
	 * occur only as whitespace between tokens.
	 */
	private String getPayloadBody(HttpServletRequest request) throws IOException {
	    StringBuilder buffer = new StringBuilder();
	    String line;
		BufferedReader reader = request.getReader();
		while( (line = reader.readLine()) != null ) {
			buffer.append(line);
	    }
	    return buffer.toString();
	}
}
